/*
 * Runs the app-lock screen: the user first sets or checks a number PIN or a pattern, then picks
 * which installed apps are locked. initViews reads the lock mode from LockManager and shows setup
 * or verification, and PinHandler and PatternHandler decide whether the first-run start list or
 * the lock list follows. LoadAppsTask reads the saved locks and the installed apps off the main
 * thread and fills allApps, lockedApps and unlockedApps, which the adapters, click handlers and
 * search all share. Each lock change is written through LockedAppManager on BackgroundExecutor.
 * The Prefs flags "isaccess", "applocktag" and "accessLock" carry state across screens and
 * launches.
 */
package com.obnelio.wifi.activity;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swift.free.wifi.update.R;
import com.obnelio.common.util.AppContext;
import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.adapter.AppListAdapter;
import com.obnelio.wifi.adapter.LockedAppListAdapter;
import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.manager.LockManager;
import com.obnelio.wifi.manager.LockedAppManager;
import com.obnelio.wifi.service.AppLockService;
import com.obnelio.wifi.utils.AppUtils;
import com.obnelio.wifi.view.LockView;
import com.obnelio.wifi.view.NumberPadView;
import com.obnelio.wifi.view.PwdView;
import com.obnelio.wifi.view.dialog.NotificationDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLockActivity extends BaseActivity implements View.OnClickListener {
    // 数据
    private ArrayList<AppModel> allApps; // 全部应用集合
    /**
     * Backs the lock list together with unlockedApps; an app sits in one of the two lists, and its
     * count drives the status text.
     */
    private List<AppModel> lockedApps; // 锁定的list数据
    private List<AppModel> unlockedApps; //未锁定的list数据
    /**
     * Pending picks on the first-run start list; they are copied into lockedApps only when the
     * confirm button is tapped.
     */
    private ArrayList<AppModel> lockedSelected = new ArrayList<AppModel>(); //需要锁定的数据
    /**
     * The other half of the pending split; a tap on the start list moves an app between this list
     * and lockedSelected.
     */
    private ArrayList<AppModel> unlockedSelected = new ArrayList<AppModel>(); //需要未锁定的数据


    private RelativeLayout startListLayout;
    private AppListAdapter appAdapter;
    private ListView appList;

    private LockView patternView;
    private AppListAdapter searchAdapter;
    private ArrayList<AppModel> searchResults; // 搜索数据集合
    private ListView searchList;
    private EditText searchEdit;
    private ImageView backSearchButton, deleteButton;
    private RelativeLayout pwdLayout;
    private LockedAppListAdapter lockAdapter;
    private ListView lockList; 						//应用的锁定页面
    private RelativeLayout lockPwdLayout;
    private ImageView searchLoading, searchButton, settingButton; 		// l项目的加载标示,
    /**
     * Locks read from LockedAppManager on the loading thread; it stays null until then, and the
     * password handlers use it to choose the start list (empty or null) or the main screen.
     */
    private ArrayList<AppModel> savedLocks; //数据库已经存储的
    private RelativeLayout searchLayout; 		//搜索的Layout
    private RelativeLayout lockLayout;          //应用的主页

    private RelativeLayout backLayout;
    private TextView noAppText, titleText, statusText;
    private ImageView iconView, confirmButton;
    private RelativeLayout rippleLayout, searchTitleLayout;

    /**
     * Shared number pad instance from NumberPadView.getInstance(); its view is added into
     * pwdLayout, and onDestroy detaches the listener and the view again.
     */
    private NumberPadView pwdHelper;
    private TextView typeText;
    private ImageView typeIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("applockactivity", "onCreate");
        // Views are looked up before the init calls below, because initViews, initSearch and
        // bindListeners all use these fields.
        setContentView(R.layout.activity_app_lock);
        pwdHelper = NumberPadView.getInstance();
        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        settingButton = (ImageView) findViewById(R.id.iv_lock_setting);
        titleText = (TextView) findViewById(R.id.tv1);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        lockPwdLayout = (RelativeLayout) findViewById(R.id.rl_lock_pwd);
        lockLayout = (RelativeLayout) findViewById(R.id.rl_lock);
        statusText = (TextView) findViewById(R.id.tv2);
        lockList = (ListView) findViewById(R.id.lv_lock);
        iconView = (ImageView) findViewById(R.id.iv_icon_oo);
        searchTitleLayout = (RelativeLayout) findViewById(R.id.rl_seartch_title);
        rippleLayout = (RelativeLayout) findViewById(R.id.ripp);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchLoading = (ImageView) findViewById(R.id.iv_search_loading);
        searchList = (ListView) findViewById(R.id.lv_seartch);
        backSearchButton = (ImageView) findViewById(R.id.iv_back_search);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        noAppText = (TextView) findViewById(R.id.tv_no_app);
        startListLayout= (RelativeLayout) findViewById(R.id.rl_start_list);
        appList= (ListView) findViewById(R.id.app_list);
        // The start list stays hidden until a password is set or verified, or until onResume finds
        // usage access together with a true "isaccess".
        startListLayout.setVisibility(View.GONE);


        deleteButton = (ImageView) findViewById(R.id.delete_st);
        // Created before initSearch, which hands this same list to the search adapter; the search
        // watcher then refills it in place.
        searchResults = new ArrayList<AppModel> ();

        // Order matters: initViews creates typeIcon and patternView, which bindListeners needs,
        // and initData starts the background load last.
        initViews();
        initSearch();
        bindListeners();
        initData();
        Logger.debug("StatsModule","getAppDetailSettingIntent");
        // Looked up after the other views, but still inside onCreate, so onResume can already use
        // it.
        confirmButton= (ImageView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming the start list leaves it for the lock list and brings back the search
                // and settings buttons.
                lockLayout.setVisibility(View.VISIBLE);
                lockList.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                startListLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.VISIBLE);
                // The live lists are replaced by the pending picks, so the lock adapter (which
                // holds these same list objects) shows the choice after notify.
                unlockedApps.clear();
                lockedApps.clear();
                unlockedApps.addAll(unlockedSelected);
                lockedApps.addAll(lockedSelected);
                // Zero locked apps shows the empty-state text and icon; for example, 4 locked
                // gives "4 " followed by the protected string.
                if(lockedApps.size()==0){
                    statusText.setText(getResources().getString(R.string.noapplock));
                    titleText.setText(getResources().getString(R.string.type_name));
                    iconView.setVisibility(View.VISIBLE);
                }else{
                    iconView.setVisibility(View.GONE);
                    titleText.setText(getResources().getString(R.string.app_lock_is_active));
                    statusText.setText(lockedApps.size() + " " +getResources().getString(R.string.app_s_are_being_protected));
                }
                lockAdapter.notifyDataSetChanged();
                // Each app still selected in allApps is saved as a lock on a worker thread; this
                // step only adds locks and removes none.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (AppModel app : allApps) {
                            if (app.isSelected()) {
                                LockedAppManager.getInstance(AppContext.get()).addLock(app);
                            }
                        }
                    }
                });
                appAdapter.notifyDataSetChanged();
                // Setting "isaccess" to false marks the start list as done, so onResume,
                // showMainLayout and later loads skip it.
                Prefs.putBoolean("isaccess",false);

            }
        });

    }

    /**
     * Binds the search list to searchResults, which searchWatcher refills as the query changes.
     */
    private void initSearch(){
        searchAdapter = new AppListAdapter(this);
        searchAdapter.setApps(searchResults);
        searchList.setAdapter(searchAdapter);
    }

    /**
     * The lists are created empty here, before the task starts, because the task fills them and
     * the lock adapter takes them by reference.
     */
    private void initData() {
        unlockedApps = new ArrayList<AppModel>();
        lockedApps = new ArrayList<AppModel>();
        loadApps();
    }

    /**
     * 加载应用和系统程序,必须要放到异步程序中
     */
    void loadApps() {
        // Runs on the thread pool executor, so this load does not wait for other AsyncTasks in the
        // process.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("NewApi")
    private boolean isUsageAccessAvailable(){
        try {
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }

    }

    @SuppressLint("NewApi")
    private boolean hasUsageStatsPermission() {
        try {
                long ts = System.currentTimeMillis();
                UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
                return !(queryUsageStats == null || queryUsageStats.isEmpty());
            }catch (Exception e){
            return false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("StatsModule", "onResume");
        // Usage access exists only from Lollipop on; older devices skip both checks and go
        // straight to starting the service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Logger.debug("StatsModule", "hasUsageStatsModule:" + isUsageAccessAvailable());
            Logger.debug("StatsModule", "hasUsageStatsEnable:" + hasUsageStatsPermission());
            // Both the settings screen and a non-empty usage query are needed; without them the
            // dialog is shown, and the user either opens settings or leaves.
            if(isUsageAccessAvailable()&&hasUsageStatsPermission()){
                // "isaccess" defaults to true, so on the first run the full app list and the
                // confirm button show in place of the lock list.
                boolean isaccess= Prefs.getBoolean("isaccess", true);
                if(isaccess){
                    appList.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    lockList.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                }else{
                    startListLayout.setVisibility(View.GONE);
                }

                // Records that lock access is available and starts AppLockService each time the
                // screen resumes with access.
                Prefs.putBoolean("accessLock", true);
                AppLockService.start(this);
                // A false "applocktag" hides the count and shows the active title with the icon,
                // whatever the number of locked apps.
                if (!Prefs.getBoolean("applocktag", true)) {
                    statusText.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.applock_active));
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    updateStatusText();
                }
            }else{
                showAccessDialog();
            }
        }else {
            // Same as the Lollipop path after access is granted, but without the first-run start
            // list switch.
            Prefs.putBoolean("accessLock", true);
            AppLockService.start(this);
            if (!Prefs.getBoolean("applocktag", true)) {
                statusText.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.applock_active));
            } else {
                statusText.setVisibility(View.VISIBLE);
                updateStatusText();
            }
        }
    }

    /**
     * The OK button opens the usage-access settings, and returning from them runs onResume again,
     * which repeats the checks; close or no ends the activity.
     */
    private void  showAccessDialog(){
        final NotificationDialog dialog=new NotificationDialog(this);
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUsageSettings();
                dialog.dismiss();
            }
        });
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // The dialog window is sized from dimension resources before show.
        dialog.getWindow().setLayout((int)getResources().getDimension(R.dimen.showdialogw),(int)getResources().getDimension(R.dimen.applockh));
        dialog.show();
    }


    /**
     * 更新状态栏中的状态
     */
    private void updateStatusText() {
        if (lockedApps.size() == 0) {
            iconView.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.noapplock));
            titleText.setText(getResources().getString(R.string.type_name));
        } else {
            iconView.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.app_lock_is_active));
            statusText.setText(lockedApps.size() + " " + getResources().getString(R.string.app_s_are_being_protected));
        }

        if (!Prefs.getBoolean("applocktag", true)) {
            statusText.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.applock_active));
        }
    }
    /**
     * 初始化列表
     */
    private void initAppList() {
        // The start list shares allApps by reference, so selection flags changed elsewhere show
        // here after notify.
        appAdapter = new AppListAdapter(this);
        appAdapter.setApps(allApps);
        appList.setAdapter(appAdapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's lock icon is set straight on the tapped view, so the change shows at
                // once without a notify.
                ImageView  selectedView = (ImageView) view.findViewById(R.id.item_app_selected);
                // Toggles the app's flag and moves it between the pending lists; the live lock
                // lists are untouched until confirm.
                if (allApps.get(i).isSelected()) {
                    selectedView.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.unlock_ico));
                    allApps.get(i).setIsSelected(false);
                    lockedSelected.remove(allApps.get(i));
                    unlockedSelected.add(allApps.get(i));

                } else {
                    allApps.get(i).setIsSelected(true);
                    selectedView.setImageDrawable(AppContext.get().getResources().getDrawable(R.drawable.lock_ico));
                    lockedSelected.add(allApps.get(i));
                    unlockedSelected.remove(allApps.get(i));
                }

            }
        });
    }

    private void initLockList() {
        Logger.debug("applockactivity", "initAppList");
        // The search watcher and search click listener are attached here, after the apps have
        // loaded, because both read allApps.
        searchEdit.addTextChangedListener(searchWatcher);
        searchList.setOnItemClickListener(searchItemListener);
        lockAdapter = new LockedAppListAdapter(this);
        // The adapter gets both live lists, and the position arithmetic below follows its row
        // layout.
        lockAdapter.setApps(unlockedApps, lockedApps);
        lockList.setAdapter(lockAdapter);
        lockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.debug("position:" + i);
                // Read on each tap so the title follows the current "applocktag" setting.
                boolean lockEnabled = Prefs.getBoolean("applocktag", true);

                // With nothing locked, unlocked apps start at row 1. For example, a tap on row 3
                // locks unlockedApps[2]; row 0 does nothing.
                if (lockedApps.size() == 0 && i > 0) {
                    AppModel appModel = unlockedApps.get(i - 1);
                    // The flag is set on the allApps entry with the same package name, so the
                    // start list and search agree with the lock list.
                    for (AppModel app : allApps) {
                        if (app.getPackageName().equals(appModel.getPackageName())) {
                            app.setIsSelected(true);
                        }
                    }
                    lockedApps.add(appModel);
                    unlockedApps.remove(appModel);
                    // Persisting goes onto the background executor, while the in-memory lists
                    // change now on the main thread.
                    BackgroundExecutor.enqueue(new ModelUpdateTask(appModel, true));

                    if (lockEnabled) {
                        iconView.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(R.string.app_lock_is_active));
                        statusText.setText(lockedApps.size() + " " + getResources().getString(R.string.app_s_are_being_protected));
                    } else {
                        titleText.setText(getResources().getString(R.string.applock_active));
                    }

                } else if (i > 0 && i < lockedApps.size() + 1) {
                    AppModel model = lockedApps.get(i - 1);
                    // 解锁,不再监控
                    for (AppModel app : allApps) {
                        if (app.getPackageName().equals(model.getPackageName())) {
                            app.setIsSelected(false);
                        }
                    }
                    lockedApps.remove(model);
                    unlockedApps.add(model);
                    BackgroundExecutor.enqueue(new ModelUpdateTask(model, false));

                    if (lockEnabled) {
                        // Unlocking the last app goes back to the empty-state title, text and
                        // icon.
                        if (lockedApps.size() == 0) {
                            iconView.setVisibility(View.VISIBLE);
                            statusText.setText(getResources().getString(R.string.noapplock));
                            titleText.setText(getResources().getString(R.string.type_name));
                        } else {
                            iconView.setVisibility(View.GONE);
                            titleText.setText(getResources().getString(R.string.app_lock_is_active));
                            statusText.setText(lockedApps.size() + " " + getResources().getString(R.string.app_s_are_being_protected));
                        }
                    } else {
                        titleText.setText(getResources().getString(R.string.applock_active));
                    }

                } else if (i > lockedApps.size() + 1) {
                    AppModel model = unlockedApps.get(i - lockedApps.size() - 2);
                    lockedApps.add(model);
                    unlockedApps.remove(model);
                    for (AppModel app : allApps) {
                        if (app.getPackageName().equals(model.getPackageName())) {
                            app.setIsSelected(true);
                        }
                    }
                    // 需要监控
                    BackgroundExecutor.enqueue(new ModelUpdateTask(model, true));
                    if (lockEnabled) {
                        iconView.setVisibility(View.GONE);
                        titleText.setText(getResources().getString(R.string.app_lock_is_active));
                        statusText.setText(lockedApps.size() + " " + getResources().getString(R.string.app_s_are_being_protected));
                    } else {
                        titleText.setText(getResources().getString(R.string.applock_active));
                    }
                }
                // Both adapters are refreshed because the move changes the lock list rows and the
                // allApps flags.
                lockAdapter.notifyDataSetChanged();
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * All of the current screen's clicks, apart from the confirm button and list rows, come
     * through here; typeIcon and patternView have to exist, so initViews runs first.
     */
    private void bindListeners() {
        typeIcon.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchLoading.setOnClickListener(this);
        patternView.setListener(new PatternHandler());
        deleteButton.setOnClickListener(this);
        backSearchButton.setOnClickListener(this);
        pwdHelper.setPwdListener(new PinHandler());
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static, so a queued task holds only its model and no reference to the activity.
     */
    private static class ModelUpdateTask implements Runnable {

        public ModelUpdateTask(AppModel model, boolean isAdd) {
            this.model = model;
            this.lock = isAdd;
        }

        public AppModel model;
        public boolean lock;

        @Override
        public void run() {
            // A null model is skipped; adding stores the whole model, and removing goes by package
            // name only.
            if (model != null) {
                if (lock) {
                    LockedAppManager.getInstance(AppContext.get()).addLock(model);
                } else {
                    LockedAppManager.getInstance(AppContext.get()).removeLock(model.getPackageName());
                }
            }
        }
    }

    private void initViews() {
        // The password panel is inflated apart and placed in lockPwdLayout; the shared number pad
        // view goes inside its pwdLayout.
        View parent = View.inflate(this, R.layout.layout_pwd_view, null);
        typeIcon = (ImageView) parent.findViewById(R.id.iv_type);
        typeText = (TextView) parent.findViewById(R.id.tv_type);
        pwdLayout = (RelativeLayout) parent.findViewById(R.id.rl_pwd);
        patternView = (LockView) parent.findViewById(R.id.hall_lock);

        pwdLayout.addView(pwdHelper.createView());
        lockPwdLayout.addView(parent);

        searchLayout.setVisibility(View.GONE);
        searchTitleLayout.setVisibility(View.GONE);
        rippleLayout.setVisibility(View.VISIBLE);
        // Clears any pattern left over so the view starts empty.
        patternView.clearInput();

        lockLayout.setVisibility(View.GONE);
        typeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pattern_btn_w));
        settingButton.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.INVISIBLE);

        // Mode 0 means setup of a new PIN, 1 means checking the stored PIN, and 2 means checking
        // the stored pattern; any other value leaves the panel as prepared above.
        switch (LockManager.getInstance().getLockMode()) {
            case 0: // 数字密码
                pwdLayout.setVisibility(View.VISIBLE);
                // typeIcon is made visible only on this setup path, so the PIN/pattern switch is
                // offered only while setting up.
                typeIcon.setVisibility(View.VISIBLE);
                patternView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.GONE);
                startListLayout.setVisibility(View.GONE);

                beginNumberPwdSetup();
                break;

            case 1://输入密码
                pwdLayout.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.INVISIBLE);
                patternView.setVisibility(View.GONE);
                startListLayout.setVisibility(View.GONE);
                typeText.setText(getResources().getString(R.string.inputpwd));
                searchLayout.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.GONE);
                showPwdVerify();
                break;

            case 2:
                patternView.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.INVISIBLE);
                pwdLayout.setVisibility(View.GONE);
                typeText.setText(getResources().getString(R.string.pattern_exist));
                searchLayout.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.GONE);
                startListLayout.setVisibility(View.GONE);

                showPatternVerify();
                break;
            default:
                break;
        }
        // The password panel shows in every mode; the lists stay hidden until setup or
        // verification succeeds.
        lockPwdLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The pad is shared, so it lets go of this screen's listener and layout.
        pwdHelper.setPwdListener(null);
        pwdLayout.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // If the user leaves before saving any password, the mode is set back to 0, because setup
        // has already moved it to 1 or 2 and the next launch would otherwise try to verify a
        // password that does not exist.
        String nPwd = LockManager.getInstance().getNumberPassword();
        String pPwd = LockManager.getInstance().getPatternPassword(); //pattern已存密码
        if (TextUtils.isEmpty(nPwd) && TextUtils.isEmpty(pPwd)) {
            LockManager.getInstance().setLockMode(0);
        }
        super.finish();
    }

    private void beginNumberPwdSetup() {
        // Verify mode false makes the pad ask for a new PIN twice; the mode is set to 1 before any
        // PIN is saved, and finish reverts that if the user quits.
        pwdHelper.setVerifyMode(false);
        LockManager.getInstance().setLockMode(1);
        typeIcon.setVisibility(View.VISIBLE);

    }

    private void showPwdVerify() {
        String nPwd = LockManager.getInstance().getNumberPassword();
        // The pad compares the entry with this stored PIN and reports the result through
        // PinHandler.onVerifyResult.
        pwdHelper.setPassword(nPwd);
        pwdHelper.setVerifyMode(true);
    }

    private void showPatternVerify() {
        // The fields are set directly; LockView then calls onPatternVerify with the drawn pattern.
        patternView.verifyMode = true;
        String pPwd = LockManager.getInstance().getPatternPassword();
        patternView.correctPassword = pPwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lock_setting: //设置
                Intent setting = new Intent(this, AppLockSettingActivity.class);
                startActivity(setting);
                break;
            case R.id.iv_search: //搜索
                // Search hides the lock list and start list; clearing the text fires the watcher,
                // which clears old results.
                lockLayout.setVisibility(View.GONE);
                startListLayout.setVisibility(View.GONE);
                searchTitleLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                noAppText.setVisibility(View.GONE);
                searchList.setVisibility(View.GONE);
                rippleLayout.setVisibility(View.GONE);
                searchEdit.setText("");
                showKeyboard();
                break;
            case R.id.iv_back_search: // 从搜索返回
                searchTitleLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);
                startListLayout.setVisibility(View.GONE);
                rippleLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Status is recomputed because taps in the search list may have moved apps between
                // lockedApps and unlockedApps.
                if (lockedApps.size() == 0) {
                    iconView.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(R.string.noapplock));
                    titleText.setText(getResources().getString(R.string.type_name));
                } else {
                    iconView.setVisibility(View.GONE);
                    titleText.setText(getResources().getString(R.string.app_lock_is_active));
                    statusText.setText(lockedApps.size() + " " + getResources().getString(R.string.app_s_are_being_protected));
                }
                lockAdapter.notifyDataSetChanged();
                // Focus goes back to the edit field so the keyboard's window token is available
                // for hideKeyboard.
                searchEdit.requestFocus();
                hideKeyboard();
                break;
            case R.id.iv_type://switch
                switchPwdType();
                break;
            case R.id.delete_st:
                // Clears the results and the query together; the empty text makes the watcher
                // clear them as well.
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                searchEdit.setText("");
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) AppContext.get().getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and the search field exists.
        if (imm.isActive()) {
            if(searchEdit!=null) {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard() {
        if(searchEdit!=null){
            // The field is made focusable and focused before showSoftInput, since the keyboard
            // opens only for a focused view.
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) AppContext.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchEdit, 0);

            Logger.info("qgl","弹起键盘了");
        }

    }

    // switch lockmode between numberpwd and pattern
    private void switchPwdType() {
        // Mode 2 (pattern) switches to PIN setup; mode 0 or 1 switches to pattern setup. The mode
        // is stored at once, and finish resets it if no password is ever saved.
        int type = LockManager.getInstance().getLockMode();
        if (type != 1 && type != 0) {
            LockManager.getInstance().setLockMode(1);
            pwdLayout.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
            typeText.setText(getResources().getString(R.string.numberpwd));
            pwdHelper.setVerifyMode(false);
            // Resets the pad so a half-typed PIN does not carry over into the new setup.
            pwdHelper.resetState();
            typeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pattern_btn_w));
        } else {
            patternView.clearInput();
            pwdLayout.setVisibility(View.GONE);
            LockManager.getInstance().setLockMode(2);
            typeText.setText(getResources().getString(R.string.drawpattern));
            patternView.setVisibility(View.VISIBLE);
            // Verify mode false makes LockView record a new pattern and confirm it, rather than
            // check it.
            patternView.verifyMode = false;
            pwdLayout.setVisibility(View.GONE);
            // The icon shows the type the user can switch to next.
            typeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pin_btn_w));
        }
    }

    /**
     * Called after a successful check, or after a new password when locks already exist.
     */
    private void showMainLayout() {
        lockPwdLayout.setVisibility(View.GONE);
        // Until the start list is confirmed, onResume keeps the lock list hidden, so the start list
        // shows instead, as after a new password.
        if (Prefs.getBoolean("isaccess", true)) {
            startListLayout.setVisibility(View.VISIBLE);
            lockLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            return;
        }
        lockLayout.setVisibility(View.VISIBLE);
        startListLayout.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
    }

    private void resetPwdInput() {
    }

    private class PatternHandler implements LockView.LockListener {

        @Override
        public void onFirstPattern(String pwd) {
            // After the first draw the prompt asks the user to draw the same pattern again.
            typeText.setText(getResources().getString(R.string.confirm));

        }

        @Override
        public void onPatternConfirmed(boolean success, String pwd) {
            // A confirmed pattern is saved and the mode set to 2; with no saved locks the
            // first-run start list shows, otherwise the main screen does.
            if (success) {
                LockManager.getInstance().setPatternPassword(pwd);
                LockManager.getInstance().setLockMode(2);
                if(savedLocks!=null&&savedLocks.size()>0) {
                    showMainLayout();
                }else{
                    startListLayout.setVisibility(View.VISIBLE);
                    lockPwdLayout.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    settingButton.setVisibility(View.GONE);
                }
            } else {
                // A mismatch clears the view and asks for the pattern from the start.
                patternView.clearInput();
                typeText.setText(getResources().getString(R.string.drawpattern));
                resetPwdInput();
            }
        }

        @Override
        public void onPatternVerify(String pwd) {
            String pPwd = LockManager.getInstance().getPatternPassword();
            // A plain string match against the stored pattern opens the main screen; on no match
            // the panel stays up.
            if (pwd.equals(pPwd)) {
                showMainLayout();
            } else {
                resetPwdInput();
            }
        }

        @Override
        public void onPatternInvalid(String pwd) {
            resetPwdInput();
        }

        @Override
        public void onPatternStart() {

        }

    }

    private class PinHandler implements PwdView.PwdListener {

        @Override
        public void onFirstInput(String pin) {
            typeText.setText(getResources().getString(R.string.pin_agagin));
        }

        @Override
        public void onPasswordSet(String pin) {
            // The PIN is saved and the mode stays 1; the next screen is chosen from savedLocks as
            // in PatternHandler.
            LockManager.getInstance().setNumberPassword(pin);
            LockManager.getInstance().setLockMode(1);
            if(savedLocks!=null&&savedLocks.size()>0) {
                showMainLayout();
            }else {
                startListLayout.setVisibility(View.VISIBLE);
                lockPwdLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                settingButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPasswordMismatch(String first, String second) {
            // On a mismatch both entries are dropped and the prompt goes back to the first PIN
            // entry.
            pwdHelper.clearPassword();
            pwdHelper.resetState();
            typeText.setText(getResources().getString(R.string.numberpwd));
        }

        @Override
        public void onVerifyResult(boolean success) {
            // Success opens the main screen; failure clears the entry so the user can type again.
            if (success)
                showMainLayout();
            else
                pwdHelper.clearPassword();
        }

        @Override
        public void onInputStart() {

        }
    }

    //设置当前搜索List Item点击事件
    private AdapterView.OnItemClickListener searchItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // Toggles the tapped result's flag and moves it between the lock lists, persisting the
            // change at once; unlike the start list, no confirm step is needed.
            AppModel appModel = searchResults.get(index);
            boolean selected = appModel.isSelected();
            appModel.setIsSelected(!selected);
            hideKeyboard();
            Logger.debug("iTemListener", "iTemListener");
            // selected is the state before the tap: true means the app was locked and is now being
            // unlocked.
            if (selected) {
                unlockedApps.add(appModel);
                lockedApps.remove(appModel);
                BackgroundExecutor.enqueue(new ModelUpdateTask(appModel, false));
            } else {
                unlockedApps.remove(appModel);
                lockedApps.add(appModel);
                BackgroundExecutor.enqueue(new ModelUpdateTask(appModel, true));
            }
            // Only the search list is refreshed here; the lock list and its status update when the
            // user leaves search.
            searchAdapter.notifyDataSetChanged();
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Logger.debug("s" + editable);
            Logger.debug("mappinfo:" + allApps.size());
            // Non-empty text is matched by AppUtils.searchApps against allApps; empty text clears
            // the results.
            if (!TextUtils.isEmpty(editable.toString())) {
                ArrayList<AppModel> containList = AppUtils.searchApps(editable.toString(), allApps);
                Logger.debug("containList:"+containList.toString());
                // With no matches the list is hidden and the no-app text shown; the old results
                // stay in searchResults but are not visible.
                if (containList.size() == 0) {
                    searchList.setVisibility(View.GONE);
                    noAppText.setVisibility(View.VISIBLE);
                } else {
                    // Results are swapped in place because the search adapter holds this same
                    // list.
                    searchResults.clear();
                    searchList.setVisibility(View.VISIBLE);
                    noAppText.setVisibility(View.GONE);
                    searchResults.addAll(containList);
                    searchAdapter.notifyDataSetChanged();
                }
            } else {
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * 应用的异步加载()
     */
    class LoadAppsTask extends AsyncTask<String, Void, List<AppModel>> {


        LoadAppsTask() {
            Logger.debug("LoadAppsAsyTask");
        }

        @Override
        protected void onPreExecute() {
            Logger.debug("onPreExecute");
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and fills the shared lists before onPostExecute builds the
         * adapters on the main thread, so the adapters see complete data.
         */
        @Override
        protected List<AppModel> doInBackground(String... params) {
            try {
                // Saved locks are read first, because AppUtils.getAppList takes them when it
                // builds the app models.
                savedLocks = LockedAppManager.getInstance(AppContext.get()).getLockedApps();
                allApps = AppUtils.getAppList(AppLockActivity.this, savedLocks);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("applockactivity", "mAppInfoList:" + allApps.size());
            // No saved locks means a first run: every app starts unlocked, and a null savedLocks
            // matches neither branch.
            if (savedLocks != null && savedLocks.size() == 0) {
                unlockedApps.clear();
                unlockedApps.addAll(allApps);
                // While the start list is still pending, packages named in the applock_packageName
                // resource are preselected and split into the pending lists.
                if(Prefs.getBoolean("isaccess", true)) {

                    String[] packageNames=getResources().getStringArray(R.array.applock_packageName);
                    for(AppModel item:allApps) {
                        for(String lockName:packageNames) {
                            if(item.getPackageName().equals(lockName)){
                                item.setIsSelected(true);
                            }
                        }
                    }
                    for (AppModel app_item : allApps) {
                        if (app_item.isSelected()) {
                            lockedSelected.add(app_item);
                        } else {
                            unlockedSelected.add(app_item);
                        }
                    }
                }
                // Sorts selected apps first: for a selected lhs and an unselected rhs,
                // compareSelected returns 0 - 1 = -1. Collections.sort is stable, so order within
                // each group is kept.
                Collections.sort(allApps, new Comparator<AppModel>(){
                            public int compare(AppModel lhs, AppModel rhs) {
                                return compareSelected(lhs,rhs);
                            }

                            public int compareSelected(AppModel item1, AppModel item2) {
                                int selected1=0;
                                int selected2=0;
                                if(item1.isSelected()){
                                    selected1=1;
                                }
                                if(item2.isSelected()){
                                    selected2=1;
                                }
                                return selected2-selected1;
                            }
                        });

            } else if (savedLocks != null && savedLocks.size() > 0) {
                // Package names are matched without regard to case, and the contains check stops
                // an app from being added twice when savedLocks repeats a package.
                for (AppModel app : allApps) {
                    for (int i = 0; i < savedLocks.size(); i++) {
                        if (app.getPackageName().equalsIgnoreCase(savedLocks.get(i).getPackageName()) && !lockedApps.contains(app)) {
                            lockedApps.add(app);
                            app.setIsSelected(true);
                        }
                    }
                }
                // Every app not flagged as locked goes into unlockedApps once.
                for (AppModel app : allApps) {
                    if (!app.isSelected() && !unlockedApps.contains(app)) {
                        unlockedApps.add(app);
                    }
                }
            }

            return allApps;
        }

        @Override
        protected void onPostExecute(List<AppModel> result) {
            // Runs on the main thread after doInBackground, so the views can be touched here.
            onAppsLoaded(result);

        }

        protected void onAppsLoaded(List<AppModel> result) {
            super.onPostExecute(result);
            try {
                // 读取已锁定列表
                updateStatusText();
                initLockList();
                initAppList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openUsageSettings() {
        try {
            Logger.debug("StatsModule","startActivityForResult");
            // Request code 1; when the user returns, onResume repeats the access checks.
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),1);
        } catch (Exception e) {
            Logger.error("csc","exception"+e);
            e.printStackTrace();
            // If the settings screen cannot be opened, "accessLock" is still set to true.
            Prefs.putBoolean("accessLock", true);
        }
    }

}
