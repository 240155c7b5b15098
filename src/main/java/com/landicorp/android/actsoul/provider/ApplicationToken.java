/*
 * Wraps a binder so it can travel in a Parcel as a strong binder; the receiving process can then
 * call linkToDeath to learn when the sender's process dies. The no-argument constructor creates a
 * fresh Binder to serve as this identity.
 */
package com.landicorp.android.actsoul.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ApplicationToken implements Parcelable {
	
	private IBinder token;
	
	public static Creator<ApplicationToken> CREATOR = new Creator<ApplicationToken>() {
		
		public ApplicationToken[] newArray(int size) {
			return new ApplicationToken[size];
		}
		
		public ApplicationToken createFromParcel(Parcel p) {
			return new ApplicationToken(p.readStrongBinder());
		}
	};
	
	public ApplicationToken(IBinder binder) {
		token = binder;
	}
	
	public ApplicationToken() {
		this(new Binder());
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel p, int flags) {
		p.writeStrongBinder(token);
	}
	
	public void linkToDeath(IBinder.DeathRecipient recipient) throws RemoteException {
		token.linkToDeath(recipient, 0);
	}
	
}
