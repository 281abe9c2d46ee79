/*
 * Base FragmentActivity that ties each screen to a TAApplication. onCreate registers commands,
 * adds the activity to the app manager, derives default activity and content names from the class
 * name, runs the injector, and loads the layout found for that content name. Every setContentView
 * overload then runs view injection and the onContentViewSet hook. finish removes the activity
 * from the app manager again, and back presses go to the application's back handling instead of
 * the framework default.
 */
package com.android.liduoduo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ta.TAApplication;

public class LddTAActivity extends FragmentActivity {

	/**
	 * an event called before init() executed
	 */
	private void preInit() {
	}

	/**
	 * an event called after init() executed
	 */
	private void afterInit() {
		
	}

	/*
	 * init layout
	 */
	private void init() {
		
		// init default activityName and ContentName
		getActivityName();
		// Both getters fill their fields as a side effect, and their order matters: getContentName
		// copies activityName, which is set only once getActivityName has run.
		getContentName();
		
		// Resources and fields are injected before any layout is loaded.
		initInjector();
		
		// This goes through the overridden setContentView, so view injection and onContentViewSet
		// also run here.
		loadDefaultLayout();
	}

	private void initInjector(){
		getTAApplication().getInjector().injectResource(this);
		getTAApplication().getInjector().inject(this);
	}

	private void loadDefaultLayout() {
		// Any failure in the layout lookup or in setContentView is printed and swallowed, and the
		// activity is left without a content view from this step.
		try {
			// load page
			setContentView(getTAApplication().getLayoutLoader().getLayoutID(contentName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * register commands here
	 */
	protected void registerCommands(Bundle savedInstanceState){
		// onCreate calls this before super.onCreate, so the command is registered before the
		// framework creation steps run.
		getTAApplication().registerCommand("taidentitycommand", com.ta.mvc.command.TAIdentityCommand.class);
	}
	
	/**
	 * an event called after onCreate() executed
	 */
	protected void afterCreate(Bundle savedInstanceState){
		
	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so the manager's list drops the activity as it
		// finishes.
		getTAApplication().getAppManager().removeActivity(this);
		super.finish();
	}

	public TAApplication getTAApplication() {
		// The cast throws ClassCastException if the running Application is not a TAApplication.
		return (TAApplication) getApplication();
	}

	/**
	 * an event called after contentView set
	 */
	protected void onContentViewSet() {

	}

	/**
	 * An empty or null name means "not derived yet" to both getters.
	 */
	private String activityName = "";
	private String contentName = "";

	public String getActivityName() {
		if (activityName == null || activityName.equalsIgnoreCase("")) {
			// Drops the last "Activity".length() (8) characters, then keeps the last dotted part
			// in lower case, e.g. com.android.liduoduo.activity.LddTAActivity gives "lddta".
			String classFullName = getClass().getName().substring(0,
					getClass().getName().length() - "Activity".length());
			String[] classNameParts = classFullName.split("\\.");
			String className = classNameParts[classNameParts.length - 1]
					.toLowerCase();
			activityName = className;
		}

		return activityName;
	}
	
	public String getContentName(){
		if (contentName == null || contentName.equalsIgnoreCase("")) {
			// With no explicit content name, the layout is looked up under the same lowercase
			// name, e.g. "lddta".
			contentName = activityName;
		}
		
		return contentName; 
	}

	public final void handleBack() {
		getTAApplication().back();

	}

	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preInit();
		
		// register commands
		registerCommands(savedInstanceState);
		
		super.onCreate(savedInstanceState);

		getTAApplication().getAppManager().addActivity(this);

		init();
		
		afterCreate(savedInstanceState);
		
		afterInit();

	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The id 1526144 builds a cancelable progress dialog with a loading message; every other
        // id is left to the framework.
        switch(id) {
        // loading progress dialog
        case 1526144:
        	dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage("正在加载...");
            ((ProgressDialog) dialog).setCancelable(true);
            break;
        default:
        	dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	
	public void exitApp(){
		getTAApplication().exitApp(false);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after super.setContentView, so that the views it looks up already exist.
		getTAApplication().getInjector().injectView(this);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		getTAApplication().getInjector().injectView(this);
		onContentViewSet();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getTAApplication().getInjector().injectView(this);
		onContentViewSet();
	}

}
