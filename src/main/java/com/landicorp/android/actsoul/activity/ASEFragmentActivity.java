/*
 * Hosts a FragmentActivity on an ActivitySoulEngine, which connects to the controller service
 * started by the subclass's Intent and reports controller events back through overridable hooks.
 * onCreate builds the engine and connects it, and the lifecycle methods, the back key and activity
 * results are then passed on to it. Each state change goes first to the annotation-loaded
 * StateFiller, then to the registered BindingHandlers, then to onControllerStateChanged. Deferred
 * work runs through tryToDo, which asks onCreateOperation for a one-shot Operation and keeps its
 * ID in triedOperations until the operation is about to execute. IDs still pending when instance
 * state is saved go into the Bundle and are tried again on restore.
 */
package com.landicorp.android.actsoul.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.landicorp.android.actsoul.ASEMotion;
import com.landicorp.android.actsoul.ActivitySoulEngine;
import com.landicorp.android.actsoul.BindingHandler;
import com.landicorp.android.actsoul.BindingHandlerManager;
import com.landicorp.android.actsoul.ControllerInvocationHandler;
import com.landicorp.android.actsoul.ControllerProxyCreator;
import com.landicorp.android.actsoul.ControllerServiceManager;
import com.landicorp.android.actsoul.GlobalDataPool;
import com.landicorp.android.actsoul.OnControllerResultListener;
import com.landicorp.android.actsoul.annotation.config.AnnotationConfigLoader;
import com.landicorp.android.actsoul.controller.ActivityController;
import com.landicorp.android.actsoul.statefiller.StateFiller;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class ASEFragmentActivity extends FragmentActivity implements ControllerProxyCreator,
        BindingHandlerManager {
    /**
     * 预留操作ID范围的下限，[-100, -1]内的操作ID为预留，tryToDo对其直接返回false
     */
    public static final int RESERVE_OPERATION_ID_OFFSET = -100;

    /**
     * Stays true until this class's finish() runs, so onDestroy can tell a finish() call apart
     * from finishing by any other route.
     */
    private boolean isForceFinishing = true;
    
    /**
     * Set in onCreate. Any engine call made before that, including building an Operation, finds it
     * null.
     */
    private ActivitySoulEngine engine;
    
    private StateFiller stateFiller;
    
    /**
     * Keeps the annotation scan in initBinding to one run per activity instance, even though every
     * state change calls initBinding.
     */
    private boolean bindingInited = false;
    
    /**
     * Created by the first addBindingHandler call. Until then it is null and state changes skip
     * it.
     */
    private ArrayList<BindingHandler> bindingHandlers;
    
    /**
     * Holds IDs passed to tryToDo whose operations have started but not yet reached onBeforeExec.
     * The same ID may appear more than once, and removals always take the last occurrence.
     */
    private ArrayList<Integer> triedOperations;
    
    /**
     * 返回ActivitySoul核心
     * @return
     */
    ActivitySoulEngine getEngine(){
        return engine;
    }
    
    
    /**
     * 创建ControllerService的启动Intent
     * @return
     */
    protected abstract Intent onCreateControllerServiceIntent();

    
    /**
     * 初始化ActivityController异步回调绑定机制，首次状态改变时会自动调用，只初始化一次
     */
    @SuppressWarnings("unchecked")
    public void initBinding(){
        // The loaded StateFiller may be null, which is why onStateChanged checks it before
        // filling.
        if(!bindingInited){
            @SuppressWarnings("rawtypes")
            AnnotationConfigLoader loader = new AnnotationConfigLoader();
            loader.load(this);
            stateFiller = loader.getStateFiller();
            bindingInited = true;
        }
    }
    
    
    @Override
    public void addBindingHandler(BindingHandler handler) {
        if(bindingHandlers == null){
            bindingHandlers = new ArrayList<BindingHandler>();
        }
        // contains compares with equals, so a handler already present is not added again and gets
        // only one updateState per state change.
        if(bindingHandlers.contains(handler) == false){
            bindingHandlers.add(handler);
        }
    }

    @Override
    public void removeBindingHandler(BindingHandler handler) {
        if(bindingHandlers != null){
            bindingHandlers.remove(handler);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControllerInterface(Class<T> interfaceClass){
        // The handler asks getEngine for the engine on every call instead of holding it, so a
        // proxy made before onCreate still reaches the engine once it exists.
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass },
                new ControllerInvocationHandler(interfaceClass) {

                    @Override
                    protected ActivitySoulEngine getEngine() {
                        return ASEFragmentActivity.this.engine;
                    }
                });
    }


    /**
     * 断开并重新连接ControllerService服务
     */
    public void reconnectControllerService(){
        engine.disconnect();
        engine.connect();
    }

    

    /**
     * 尝试执行指定id对应的操作，操作是异步的，方法返回时操作可能还没有真正完成。
     * 若返回false，说明指定操作无法进行，操作未启动。[-100, -1]内的预留ID直接返回false
     * 
     * @param operationId
     *            操作ID
     * @return 是否可以执行指定操作
     */
    public boolean tryToDo(int operationId) {
        // Reserved IDs from -100 to -1 return false without calling onCreateOperation. For example
        // 0, 7 and -101 go on, while -1 and -100 do not.
        if (operationId >= 0 || operationId < RESERVE_OPERATION_ID_OFFSET) {
            Operation op = onCreateOperation(operationId);
            if (op != null) {
                // A new Operation holds -1, which lies inside the reserved range. An ID outside
                // that range means this instance already went through tryToDo, so a cached
                // instance started once with ID 5 throws here.
                if (op.id >= 0 || op.id < RESERVE_OPERATION_ID_OFFSET) {
                    throw new IllegalStateException("the operation can not be used to do twice!");
                }
                op.setId(operationId);
                if (triedOperations == null) {
                    triedOperations = new ArrayList<Integer>();
                }
                // The ID is recorded before start, so it is already in the list if onBeforeExec
                // runs during start.
                triedOperations.add(operationId);
                // When the engine refuses to start the operation, the newest matching entry is
                // removed and false is returned, so a refused attempt is not tried again after
                // restore.
                if (op.start(50) == false) {
                    for (int i = triedOperations.size() - 1; i >= 0; i--) {
                        if (triedOperations.get(i).equals(operationId)) {
                            triedOperations.remove(i);
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * 创建操作<br>
     * 子类通过此方法创建所需要的操作，每个Operation实例只能执行一次
     * </p>
     * <p>
     * 另外，子类的switch语句不需要处理预留的操作ID
     * </p>
     * 
     * @param operationId
     * @return 对应的Operation实例，若没有此操作或不再需要执行此操作，则应返回null
     */
    protected Operation onCreateOperation(int operationId) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous subclass sends each engine callback to the matching activity hook, so
        // subclasses override those hooks rather than the engine.
        engine = new ActivitySoulEngine(this, onCreateControllerServiceIntent()){

            @Override
            protected void onStateChanged(int state, boolean done, Intent data) {
                // Binding is set up lazily, so the annotation config loads only when the first
                // state arrives. The order below is filler, then handlers, then the subclass hook.
                ASEFragmentActivity.this.initBinding();
                if (ASEFragmentActivity.this.stateFiller != null) {
                    ASEFragmentActivity.this.stateFiller.fill(ASEFragmentActivity.this, state, data);
                }
                if (ASEFragmentActivity.this.bindingHandlers != null) {
                    for (BindingHandler h : ASEFragmentActivity.this.bindingHandlers) {
                        h.updateState(state, data);
                    }
                }
                ASEFragmentActivity.this.onControllerStateChanged(state, done, data);
            }

            @Override
            protected void onServiceNotPrepared(ASEMotion motion) {
                ASEFragmentActivity.this.onControllerNotPrepared(motion);
            }

            @Override
            protected void onRemoteException(ASEMotion motion, RemoteException ex) {
                ASEFragmentActivity.this.onControllerRemoteException(motion, ex);
            }
            
            @Override
            protected void onBeforeStartActivity(Intent newIntent, int requestCode) {
                ASEFragmentActivity.this.onBeforeControllerStartActivity(newIntent, requestCode);
            }

            @Override
            protected void onDetectServiceShutdown(boolean hasQuitBefore) {
                ASEFragmentActivity.this.onDetectServiceShutdown(hasQuitBefore);
            }

            @Override
            protected void onPutIntentExtras(Intent dstIntent, Intent restoreIntent, int requestCode) {
                ASEFragmentActivity.this.onPutIntentExtras(dstIntent, restoreIntent, requestCode);
            }
            @Override
            protected void onInitIntentClassLoader(Intent intent) {
                ASEFragmentActivity.this.onInitIntentClassLoader(intent);
            }
        };
        // The engine connects only when init succeeds with the saved state.
        if(engine.init(savedInstanceState)){
            engine.connect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty list is written. A restore with nothing pending then finds null under
        // the key and retries nothing.
        if(triedOperations != null && !triedOperations.isEmpty()){
            outState.putIntegerArrayList("ctl/act.lastTriedOp", triedOperations);
        }
        engine.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Each saved ID goes through tryToDo again, which builds a new Operation via
        // onCreateOperation. This happens before the engine restores its own state.
        List<Integer> opList = savedInstanceState.getIntegerArrayList("ctl/act.lastTriedOp");
        if(opList != null){
            for(int opId : opList){
                tryToDo(opId);
            }
        }
        engine.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 通知控制器当前步骤已完成
     * 
     * @param resultCode
     *            结果码
     */
    public void callDone(int resultCode) {
        engine.doNext(resultCode, null);
    }

    /**
     * 通知控制器当前步骤已完成，允许携带结果数据
     * 
     * @param resultCode
     *            结果码
     * @param returnData
     *            结果数据
     */
    public void callDone(int resultCode, Intent returnData) {
        engine.doNext(resultCode, returnData);
    }

    /**
     * 启动一个ActivityController
     * 
     * @param controllerName
     *            控制器类名
     * @param requestCode
     *            请求码
     */
    public void startController(String controllerName, int requestCode) {
        engine.startNewProcess(controllerName, requestCode);
    }

    /**
     * 启动一个ActivityController
     * 
     * @param controllerName
     *            控制器类名
     * @param requestCode
     *            请求码
     * @param data
     *            附加数据
     */
    public void startController(String controllerName, int requestCode, Intent data) {
        engine.startNewProcess(controllerName, requestCode, data);
    }

    /**
     * 启动一个ActivityController
     * 
     * @param controllerClass
     *            控制器类型
     * @param requestCode
     *            请求码
     */
    public void startController(Class<? extends ActivityController> controllerClass, int requestCode) {
        engine.startNewProcess(controllerClass, requestCode);
    }

    /**
     * 启动一个ActivityController
     * 
     * @param controllerClass
     *            控制器类型
     * @param requestCode
     *            请求码
     * @param data
     *            附加数据
     */
    public void startController(Class<? extends ActivityController> controllerClass, int requestCode, Intent data) {
        engine.startNewProcess(controllerClass, requestCode, data);
    }

    /**
     * 根据方法名调用当前运行的控制器中的方法
     * 
     * @param methodName
     *            方法名
     * @param data
     *            要携带的数据
     * @return 引擎的执行结果
     */
    public boolean executeControllerMethod(String methodName, Intent data) {
        return engine.execute(methodName, data);
    }


    @Override
    protected void onResume() {
        engine.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        engine.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // finish() clears isForceFinishing, so back(true) is sent only when the activity is
        // finishing without having gone through this class's finish().
        if (isForceFinishing && isFinishing()) {
            engine.back(true);
        }
        // The engine is disconnected on every destroy, including a configuration change where the
        // activity is recreated.
        engine.disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity directly and the engine
        // decides what going back does.
        engine.back(false);
    }

    

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The engine sees every result first. Only results it reports as unhandled reach
        // onActivityNormalResult, and the method is final so subclasses cannot change this order.
        if (!engine.handleActivityResult(requestCode, resultCode, data)) {
            onActivityNormalResult(requestCode, resultCode, data);
        }
    }

    /**
     * 未被控制器引擎处理的startActivityForResult结果回调
     * 
     * @param requestCode
     *            请求码
     * @param resultCode
     *            结果码
     * @param data
     *            传递的数据
     */
    protected void onActivityNormalResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 控制器状态发生改变时被调用
     * 
     * @param stateId
     *            状态Id
     * @param done
     *            是否是最终状态
     * @param data
     *            附加数据
     */
    protected void onControllerStateChanged(int stateId, boolean done, Intent data) {

    }

    /**
     * 控制器服务尚未准备好时被调用
     * 
     * @param motion
     *            ASE行为类
     */
    protected abstract void onControllerNotPrepared(ASEMotion motion);


    /**
     * 与控制器服务通信发生RemoteException时被调用
     * 
     * @param motion
     * @param exception
     */
    protected abstract void onControllerRemoteException(ASEMotion motion, RemoteException exception);
    

    /**
     * 获取同一个Service上扩展的接口
     * 
     * @return 获取在ControllerService中继承的其它接口
     */
    public IBinder getExtendService() {
        return engine.getExtendService();
    }

    /**
     * 获取正在运行的ActivityController的个数
     * 
     * @return
     */
    public int getRunningControllerCount() {
        return engine.getRunningControllerCount();
    }
    
    /**
     * 当ControllerService服务断开时被调用
     * <p>
     * 不在控制器进程中时重新连接，否则强制退出
     * @param hasQuitBefore 是否之前已经退出
     */
    protected void onDetectServiceShutdown(boolean hasQuitBefore){
        // Outside the controller process the connection is rebuilt. Inside it, the program is
        // forced to quit instead.
        if(engine.isInControllerProcess() == false) {
            reconnectControllerService();
        }else{
            forceQuit();
        }
    }
    
    /**
     * 即将启动ControllerService进程中的Activity时调用
     * @param newIntent 将要启动的活动的Intent
     * @param requestCode 请求码
     */
    protected abstract void onBeforeControllerStartActivity(Intent newIntent, int requestCode);
    
    /**
     * 是否在控制器进程中
     * @return
     */
    public boolean isInControllerProcess(){
        return engine.isInControllerProcess();
    }
    
    /**
     * 强制退出程序
     */
    public void forceQuit(){
        engine.forceQuit();
    }
    
    /**
     * 将restoreIntent的附加数据合并到dstIntent中，dstIntent原有的数据优先
     */
    protected void onPutIntentExtras(Intent dstIntent, Intent restoreIntent, int requestCode){
        // The destination's extras are cloned before the merge so their original values can be
        // written back over anything restoreIntent supplied.
        Bundle bundle = dstIntent.getExtras();
        if(bundle != null){
            bundle = (Bundle) bundle.clone();
            bundle.setClassLoader(getClassLoader());
        }
        
        // The activity's class loader lets extras that hold app-defined Parcelable or Serializable
        // types be unmarshalled while they are copied.
        dstIntent.setExtrasClassLoader(getClassLoader());
        restoreIntent.setExtrasClassLoader(getClassLoader());
        dstIntent.putExtras(restoreIntent);
        
        // Putting the clone back makes the destination win on shared keys. With dst {a=1} and
        // restore {a=2, b=3}, the result is {a=1, b=3}.
        if(bundle != null){
            dstIntent.setExtrasClassLoader(getClassLoader());
            dstIntent.putExtras(bundle);
        }
    }

    
    
    /**
     * 初始化数据的ClassLoader
     * @param intent
     */
    protected void onInitIntentClassLoader(Intent intent){
        intent.setExtrasClassLoader(getClassLoader());
    }
    
    /**
     * 设置OnControllerResultListener
     * @param listener
     */
    protected void setOnControllerResultListener(OnControllerResultListener listener){
        engine.setOnControllerResultListener(listener);
    }
    
    /**
     * 获取全局数据池
     * @return
     */
    public GlobalDataPool getGlobalDataPool(){
        return engine.getGlobalDataPool();
    }
    
    
    @Override
    public void finish() {
        // Marks this as a normal finish so onDestroy skips the forced engine back.
        isForceFinishing = false;
        super.finish();

    }
    
    /**
     * 通过tryToDo执行的操作，每个实例只能执行一次
     * 
     */
    protected abstract class Operation extends ControllerServiceManager.Op {

        /**
         * -1 lies in the reserved range and marks an instance not yet started through tryToDo.
         * setId replaces it with the caller's ID.
         */
        private int id = -1;

        public Operation(int delay) {
            // Op is an inner class of ControllerServiceManager, so the engine supplies its
            // enclosing instance. If engine is still null, this constructor throws
            // NullPointerException.
            ASEFragmentActivity.this.engine.super(delay);
        }
        public Operation(boolean skipCheck) {
            ASEFragmentActivity.this.engine.super(skipCheck);
        }

        void setId(int id) {
            this.id = id;
        }
        
        public Operation() {
            // Calling with no arguments is the same as passing false for skipCheck.
            this(false);
        }

        @Override
        protected final void onBeforeExec() throws RemoteException {
            // Runs just before the operation executes and drops the last matching ID, so
            // triedOperations ends up holding only operations that started but never executed. It
            // relies on tryToDo having already created the list.
            for (int i = ASEFragmentActivity.this.triedOperations.size() - 1; i >= 0; i--) {
                if (ASEFragmentActivity.this.triedOperations.get(i).equals(id)) {
                    ASEFragmentActivity.this.triedOperations.remove(i);
                    break;
                }
            }
        }
    }
}
