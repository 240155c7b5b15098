/*
 * Parcelable carrier that takes a controller-service interface and an optional controller
 * interface across a process boundary together. writeToParcel writes the service binder, a 1/0
 * flag for whether a controller is present, and then the controller binder when there is one.
 * CREATOR reads them back in that order and re-wraps each binder with asInterface.
 */
package com.landicorp.android.actsoul.controller;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.actsoul.controller.aidl.IActivityController;
import com.landicorp.android.actsoul.controller.aidl.IControllerService;

public class BinderWrapper implements Parcelable{

	private IControllerService controllerService;
	private IActivityController controller;
	
	public BinderWrapper(IControllerService controllerService, IActivityController controller){
		setControllerService(controllerService);
		setController(controller);
	}
	/**
	 * Wraps only a raw service binder; the controller stays null.
	 */
	public BinderWrapper(IBinder srvBinder){
		setControllerService(IControllerService.Stub.asInterface(srvBinder));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongInterface(getControllerService());
		// The flag tells the reader whether a second binder follows, and createFromParcel must
		// read in exactly this order.
		dest.writeInt(getController()!=null?1:0);
		if(getController() != null){
			dest.writeStrongInterface(getController());
		}
	}
	
	public static final Parcelable.Creator<BinderWrapper> CREATOR = new Parcelable.Creator<BinderWrapper>(){

		@Override
		public BinderWrapper[] newArray(int size) {
			return new BinderWrapper[size];
		}

		@Override
		public BinderWrapper createFromParcel(Parcel source) {
			IBinder srv = source.readStrongBinder();
			int flag = source.readInt();
			IBinder ctl = null;
			if(flag==1){
				ctl = source.readStrongBinder();
			}
			return new BinderWrapper(IControllerService.Stub.asInterface(srv),ctl==null?null:IActivityController.Stub.asInterface(ctl));
		}
		
	};
	public IControllerService getControllerService() {
		return controllerService;
	}
	public void setControllerService(IControllerService controllerService) {
		this.controllerService = controllerService;
	}
	public IActivityController getController() {
		return controller;
	}
	public void setController(IActivityController controller) {
		this.controller = controller;
	}
}
