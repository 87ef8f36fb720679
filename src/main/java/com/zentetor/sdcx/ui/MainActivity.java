/*
 * Runs a four-tab bottom bar and shows one fragment per tab in the shared fragment_content
 * container. onCreate asks for camera and storage permissions, stores itself in Constant and calls
 * initView. On a first launch initView picks the start tab from the static Constant.selectedTab.
 * After recreation it reads back the fragment references saved by onSaveInstanceState and replays
 * a click on the last tab shown. Both initView and onClick mark one tab's icon and label, then
 * call changeFragment, which detaches the old fragment and adds or attaches the new one, recording
 * it in mLastFragment. Tabs 3 and 4 need Constant.isLogin; otherwise LoginActivity is started, and
 * the back key goes to DoubleClickExitHelper.
 */
package com.zentetor.sdcx.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.AppManager;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.fragment.FragmentHome;
import com.zentetor.sdcx.fragment.FragmentMy;
import com.zentetor.sdcx.fragment.FragmentPresentation;
import com.zentetor.sdcx.fragment.FragmentReceiveVisitors;
import com.zentetor.sdcx.utils.DoubleClickExitHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 记录上一次点击事件
     */
    private DoubleClickExitHelper doubleClickExitHelper;
    /**
     * Labels of the four tabs a to d. The chosen tab's label gets home_text_yes and the other
     * three get home_text_no, each time a tab is chosen.
     */
    private TextView tva, tvb, tvc, tvd;
    /**
     * Icon views of the same four tabs. Their backgrounds switch between the _yes and _no mipmaps
     * through setBtnBackgroind.
     */
    private TextView btna, btnb, btnc, btnd;
    /**
     * Click targets of the four tabs, all handled by onClick and told apart by view id. lla is
     * found by R.id.llat, so that is the id its case must match.
     */
    private LinearLayout lla, llb, llc, lld;
    /**
     * The fragment now attached in fragment_content. changeFragment uses it to detach the old
     * fragment and to skip a switch to the fragment already shown. onSaveInstanceState saves it so
     * initView can re-mark the right tab after recreation.
     */
    private Fragment mLastFragment;
    /**
     * Each tab fragment is built the first time its tab is chosen and then reused, so going back
     * to a tab re-attaches the same instance instead of making a new one.
     */
    private FragmentHome fragmentHome;
    private FragmentReceiveVisitors fragmentReceiveVisitors;
    private FragmentPresentation fragmentPresentation;
    private FragmentMy fragmentMy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        // Runtime permissions exist from API 23. Asks for both when storage or camera is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))) {
            // The request is asynchronous, with request code 0. initView runs at once without
            // waiting for the user's answer.
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        Constant.nowContext = this;
        // Built here because onKeyDown sends every back-key press to this helper.
        doubleClickExitHelper = new DoubleClickExitHelper(this);
        // savedInstanceState is passed on so initView can tell a first launch (null) from a
        // recreation.
        initView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putFragment only stores a reference to a fragment the manager already holds. Each key
        // must match the one getFragment reads in initView.
        if (mLastFragment != null) // 保存状态
            getSupportFragmentManager().putFragment(outState, "mLastFragment", mLastFragment);
        // Each reference is null until its tab is first chosen, so only the fragments that exist
        // are saved. For example, if only home was opened, only mLastFragment and fragmentHome are
        // written.
        if (fragmentHome != null)
            getSupportFragmentManager().putFragment(outState, "fragmentHome", fragmentHome);
        if (fragmentReceiveVisitors != null)
            getSupportFragmentManager().putFragment(outState, "fragmentReceiveVisitors", fragmentReceiveVisitors);
        if (fragmentPresentation != null)
            getSupportFragmentManager().putFragment(outState, "fragmentPresentation", fragmentPresentation);
        if (fragmentMy != null)
            getSupportFragmentManager().putFragment(outState, "fragmentMy", fragmentMy);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up all twelve views and sets this activity as click listener on the four tab
     * containers, then shows the first fragment. With no saved state it follows
     * Constant.selectedTab (1 to 4). With saved state it restores the fragment fields and re-marks
     * the tab.
     */
    private void initView(Bundle savedInstanceState) {
        tva = (TextView) findViewById(R.id.tva);
        tvb = (TextView) findViewById(R.id.tvb);
        tvc = (TextView) findViewById(R.id.tvc);
        tvd = (TextView) findViewById(R.id.tvd);
        btna = (TextView) findViewById(R.id.btna);
        btnb = (TextView) findViewById(R.id.btnb);
        btnc = (TextView) findViewById(R.id.btnc);
        btnd = (TextView) findViewById(R.id.btnd);
        lla =  (LinearLayout) findViewById(R.id.llat);
        llb =  (LinearLayout) findViewById(R.id.llb);
        llc =  (LinearLayout) findViewById(R.id.llc);
        lld =  (LinearLayout) findViewById(R.id.lld);

        lla.setOnClickListener(this);
        llb.setOnClickListener(this);
        llc.setOnClickListener(this);
        lld.setOnClickListener(this);
        if(savedInstanceState == null) {
            // selectedTab is a static field, so it keeps the tab last chosen in onClick for as
            // long as the process lives. For example, a value of 2 opens the visitors tab again.
            if(Constant.selectedTab == 1) {
                setBtnBackgroind(btna, btnb, btnc, btnd, R.mipmap.home_tab_yes, R.mipmap.home_tzlc_no, R.mipmap.home_jk_no, R.mipmap.home_wdzh_no);
                tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                if (fragmentHome == null) {
                    fragmentHome = new FragmentHome();
                }
                // No tag and no fragment to remove; the only change is adding fragmentHome to an
                // empty container.
                changeFragment(this, fragmentHome, null, null);
            } else if(Constant.selectedTab == 2) {
                setBtnBackgroind(btnb, btna, btnc, btnd, R.mipmap.home_tzlc_yes, R.mipmap.home_tab_no, R.mipmap.home_jk_no, R.mipmap.home_wdzh_no);
                tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                if (fragmentReceiveVisitors == null) {
                    fragmentReceiveVisitors = new FragmentReceiveVisitors();
                }
                changeFragment(this, fragmentReceiveVisitors, null, null);
            } else if(Constant.selectedTab == 3) {
                // Without a login the home tab is shown, and then the login screen opens.
                if(Constant.isLogin) {
                    setBtnBackgroind(btnc, btna, btnb, btnd, R.mipmap.home_jk_yes, R.mipmap.home_tab_no, R.mipmap.home_tzlc_no, R.mipmap.home_wdzh_no);
                    tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                    tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    if (fragmentPresentation == null) {
                        fragmentPresentation = new FragmentPresentation();
                    }
                    changeFragment(this, fragmentPresentation, null, null);
                } else {
                    // Setting selectedTab to 1 sends the check below to the home branch, so home
                    // is the fragment left under the login screen.
                    Constant.selectedTab = 1;
                    if(Constant.selectedTab == 1) {
                        if (fragmentHome == null) {
                            fragmentHome = new FragmentHome();
                        }
                        changeFragment(this, fragmentHome, null, null);
                    } else if(Constant.selectedTab == 2) {
                        if (fragmentReceiveVisitors == null) {
                            fragmentReceiveVisitors = new FragmentReceiveVisitors();
                        }
                        changeFragment(this, fragmentReceiveVisitors, null, null);
                    }
                    // Started after the fragment switch is queued, so the home tab is waiting when
                    // the user leaves the login screen.
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else if(Constant.selectedTab == 4) {
                if(Constant.isLogin) {
                    setBtnBackgroind(btnd, btna, btnb, btnc, R.mipmap.home_wdzh_yes, R.mipmap.home_tab_no, R.mipmap.home_tzlc_no, R.mipmap.home_jk_no);
                    tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                    tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    if (fragmentMy == null) {
                        fragmentMy = new FragmentMy();
                    }
                    changeFragment(this, fragmentMy, null, null);
                } else {
                    // Same fallback as tab 3: home is shown and selectedTab becomes 1 before
                    // LoginActivity starts.
                    Constant.selectedTab = 1;
                    if(Constant.selectedTab == 1) {
                        if (fragmentHome == null) {
                            fragmentHome = new FragmentHome();
                        }
                        changeFragment(this, fragmentHome, null, null);
                    } else if(Constant.selectedTab == 2) {
                        if (fragmentReceiveVisitors == null) {
                            fragmentReceiveVisitors = new FragmentReceiveVisitors();
                        }
                        changeFragment(this, fragmentReceiveVisitors, null, null);
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
        } else {
            // After recreation the fragment manager restores the fragments itself, so the
            // references to them are looked up again and the current tab is marked.
            mLastFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mLastFragment");
            fragmentHome = (FragmentHome) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentHome");
            fragmentReceiveVisitors = (FragmentReceiveVisitors) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentReceiveVisitors");
            fragmentPresentation = (FragmentPresentation) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentPresentation");
            fragmentMy = (FragmentMy) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentMy");
            // onClick sets the icon and label of the restored tab. Its changeFragment call targets
            // the same restored instance that mLastFragment already holds, so it returns without a
            // transaction. When mLastFragment is a FragmentHome, none of these branches runs.
            if (mLastFragment instanceof FragmentReceiveVisitors)
                onClick(llb);
            else if (mLastFragment instanceof FragmentPresentation)
                onClick(llc);
            else if (mLastFragment instanceof FragmentMy)
                onClick(lld);
        }
    }

    /**
     * The four views and four resources are paired by position: btn1 gets res1 and so on. Callers
     * pass the chosen tab first with its _yes image. For tab b, btnb gets home_tzlc_yes and btna,
     * btnc and btnd get their _no images.
     */
    private void setBtnBackgroind(TextView btn1,TextView btn2,TextView btn3,TextView btn4,int res1,int res2,int res3,int res4) {
        btn1.setBackgroundResource(res1);
        btn2.setBackgroundResource(res2);
        btn3.setBackgroundResource(res3);
        btn4.setBackgroundResource(res4);
    }


    /**
     * 切换fragment
     *
     * @param fragmentActivity
     * @param fragmentTarget
     * @param tag
     * @param delFragment
     */
    private void changeFragment(FragmentActivity fragmentActivity, Fragment fragmentTarget, String tag, Fragment delFragment) {
        // Opened before the checks below. Each early return leaves it uncommitted, so those paths
        // change nothing in the fragment manager.
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Choosing the tab already shown, or a replayed click after recreation, ends here with no
        // add, detach or attach.
        if (mLastFragment == fragmentTarget)
            return;
        // detach destroys the old fragment's view but keeps the fragment in the manager. It stays
        // isAdded, so a later switch back re-attaches it instead of adding a second copy.
        if (mLastFragment != null && mLastFragment != fragmentTarget)
            // 分离上一个Fragment
            fragmentTransaction.detach(mLastFragment);

        if (delFragment != null)
            // 移除delFragment
            fragmentTransaction.remove(delFragment);

        if (fragmentTarget == null)
            return;

        // Only a fragment never added before is put into fragment_content. The tag is null at
        // every call site in this class.
        if (!fragmentTarget.isAdded())
            // 第一次使用fragmentTarget,添加fragmentTarget到Activity,
            fragmentTransaction.add(R.id.fragment_content, fragmentTarget, tag);

        // A fragment detached by an earlier switch gets its view back. A fragment added just above
        // is not detached, so for any target at most one of add and attach runs.
        if (fragmentTarget.isDetached())
            // 显示目标Fragment
            fragmentTransaction.attach(fragmentTarget);

        // Set before the commit, so the next switch, or onSaveInstanceState, sees the new fragment
        // even though the transaction runs later.
        mLastFragment = fragmentTarget;

        // Unlike commit, commitAllowingStateLoss does not throw if the activity state has already
        // been saved. In that case the switch may be lost on recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and the helper's return value decides whether the
        // event is consumed. Every other key gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 是否退出应用
            return doubleClickExitHelper.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the four tab containers. Tabs 1 and 2 always switch. Tabs 3 and 4 switch only when
     * Constant.isLogin is true; otherwise they start LoginActivity and leave selectedTab as it
     * was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llat:
                // Writing the static selectedTab here is what lets a later first-launch initView
                // reopen this tab.
                Constant.selectedTab = 1;
                setBtnBackgroind(btna, btnb, btnc, btnd, R.mipmap.home_tab_yes, R.mipmap.home_tzlc_no, R.mipmap.home_jk_no, R.mipmap.home_wdzh_no);
                tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                if (fragmentHome == null) {
                    fragmentHome = new FragmentHome();
                }
                changeFragment(this, fragmentHome, null, null);
                break;
            case R.id.llb:
                Constant.selectedTab = 2;
                setBtnBackgroind(btnb, btna, btnc, btnd, R.mipmap.home_tzlc_yes, R.mipmap.home_tab_no, R.mipmap.home_jk_no, R.mipmap.home_wdzh_no);
                tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                if (fragmentReceiveVisitors == null) {
                    fragmentReceiveVisitors = new FragmentReceiveVisitors();
                }
                changeFragment(this, fragmentReceiveVisitors, null, null);
                break;
            case R.id.llc:
                // Only a logged-in user can open this tab. selectedTab is updated only inside this
                // branch, so a failed attempt does not change the remembered tab.
                if(Constant.isLogin) {
                    Constant.selectedTab = 3;
                    setBtnBackgroind(btnc, btna, btnb, btnd, R.mipmap.home_jk_yes, R.mipmap.home_tab_no, R.mipmap.home_tzlc_no, R.mipmap.home_wdzh_no);
                    tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                    tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    if (fragmentPresentation == null) {
                        fragmentPresentation = new FragmentPresentation();
                    }
                    changeFragment(this, fragmentPresentation, null, null);
                } else {
                    // The current tab stays on screen under the login screen. For example, on tab
                    // 2 the target equals mLastFragment, so changeFragment returns at once and
                    // only LoginActivity starts.
                    if(Constant.selectedTab == 1) {
                        if (fragmentHome == null) {
                            fragmentHome = new FragmentHome();
                        }
                        changeFragment(this, fragmentHome, null, null);
                    } else if(Constant.selectedTab == 2) {
                        if (fragmentReceiveVisitors == null) {
                            fragmentReceiveVisitors = new FragmentReceiveVisitors();
                        }
                        changeFragment(this, fragmentReceiveVisitors, null, null);
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.lld:
                // Same login gate as tab 3. selectedTab becomes 4 only when the user is logged in.
                if(Constant.isLogin) {
                    Constant.selectedTab = 4;
                    setBtnBackgroind(btnd, btna, btnb, btnc, R.mipmap.home_wdzh_yes, R.mipmap.home_tab_no, R.mipmap.home_tzlc_no, R.mipmap.home_jk_no);
                    tvd.setTextColor(ContextCompat.getColor(this, R.color.home_text_yes));
                    tvb.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tvc.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    tva.setTextColor(ContextCompat.getColor(this, R.color.home_text_no));
                    if (fragmentMy == null) {
                        fragmentMy = new FragmentMy();
                    }
                    changeFragment(this, fragmentMy, null, null);
                } else {
                    // As for tab 3, the shown fragment stays when selectedTab is 1 or 2, and
                    // LoginActivity is started on top.
                    if(Constant.selectedTab == 1) {
                        if (fragmentHome == null) {
                            fragmentHome = new FragmentHome();
                        }
                        changeFragment(this, fragmentHome, null, null);
                    } else if(Constant.selectedTab == 2) {
                        if (fragmentReceiveVisitors == null) {
                            fragmentReceiveVisitors = new FragmentReceiveVisitors();
                        }
                        changeFragment(this, fragmentReceiveVisitors, null, null);
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }
}
