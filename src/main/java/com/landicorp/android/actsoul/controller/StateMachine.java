package com.landicorp.android.actsoul.controller;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.landicorp.android.actsoul.util.PausableHandler;

/**
 * manage a series of states: when moving from one state to another , it's necessary to do some process. 
 * State pattern can make the process be done easily and clearly.
 * 
 */
public class StateMachine {
	private PausableHandler handler;
	/**
	 * a interface to notify state. it will redirect the notification to Broadcast listener.
	 */
	private StateNotifyer notifyer;
	
	/**
	 * States run only through posts to this handler, never inline.
	 */
	StateMachine(Context context,PausableHandler handler,String controllerId){
		this.handler=handler;
		notifyer=new StateNotifyer(controllerId, context);
	}

	/**
	 * clear machine.
	 */
	public void clear(){
		// Runs reset first, so a queued stateRun is dropped before the states are emptied.
		reset();
		states.clear();
		currentState = null;
		firstState = null;
	}
	/**
	 * reset to first state.
	 */
	public void reset() {
		if (handler != null) {
			// Only stateRun is removed. A runnable already posted by FinalState still runs.
			handler.removeCallbacks(stateRun);
		}
		// Nothing is posted here; start is what runs the first state.
		currentState = firstState;
	}
	
	/**
	 * a super state to implement particular process.
	 */
	public abstract class State {
		private int id;
		private Intent detail;
		
		public State(int stateId,Intent detail) {
			id = stateId;
			this.detail=detail;
		}

		public int getId() {
			return id;
		}

		/**
		 * process and then return next state id.
		 * 
		 * @return
		 */
		public abstract int run();
		
		/**
		 * start a new state.
		 */
		void start() {
			// currentState must already be this state, because stateRun runs whatever is current
			// when it fires.
			handler.post(stateRun);
		}
		
		/**
		 * get detail info that this state contain.
		 * @return
		 */
		public Intent getDetail(){
			return detail==null?new Intent():detail;
		}
		
	}
	
	public final class FinalState extends State{

		public FinalState(int stateId) {
			super(stateId,null);
		}
		
		public FinalState(int stateId,Intent detail){
			super(stateId,detail);
		}
		
		@Override
		public int run() {
			// The result is ignored and changeState is never called, so the machine stops here.
			return 0;
		}

		@Override
		void start() {
			handler.post(new Runnable(){
				@Override
				public void run() {
					FinalState.this.run();
				}
			});
		}
		
		@Override
		public Intent getDetail(){
			Intent detail=super.getDetail();
			// When detail was given, the flag is written into that stored Intent itself.
			detail.putExtra("ctl/isFinal", true);
			return detail;
		}
	}
	
	private SparseArray<State> states = new SparseArray<StateMachine.State>();
	private State currentState;
	private State firstState;
	
	/**
	 * add states to collection.
	 * 
	 * @param s
	 */
	public void addStates(State... s) {
		if(s.length==0)
			throw new IllegalArgumentException("it's not valid to add no states!");
		// Only the first call sets the start state. Later calls add states without moving it.
		if (firstState == null) {
			firstState = s[0];
			currentState = firstState;
		}
		
		for (State element : s) {
			// A repeated id replaces the earlier state stored under it.
			states.append(element.getId(), element);
		}
	}

	private Runnable stateRun = new Runnable() {
		@Override
		public void run() {
			// The returned id must belong to an added state.
			int nextId = currentState.run();
			changeState(nextId);
		}
	};

	/**
	 * start state machine.
	 */
	public void start() {
		reset();
		firstState.start();
		// Runs before the first state's run, which executes later on the handler.
		notifyCurrentState();
	}

	private void changeState(int id) {
		currentState = states.get(id);
		currentState.start();
		notifyCurrentState();
	}
	
	/**
	 * notify the current state, or -1 if there is none.
	 */
	public void notifyCurrentState() {
		// No current state, for example after clear, is reported as -1 with no detail.
		if(currentState!=null)
			notifyer.notifyState(currentState.getId(),currentState.getDetail());
		else
			notifyer.notifyState(-1, null);
	}
}
