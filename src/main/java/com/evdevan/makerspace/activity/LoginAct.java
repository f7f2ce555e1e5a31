/*
 * Shows a login screen with two tabs that switch between a password login fragment and a
 * verification-code login fragment inside the fg_login container. initData either reuses the
 * fragments the FragmentManager restored under the tags "pwd" and "code", or adds a fresh pair
 * with only the password fragment shown. The tab listener then hides currentFragment and shows the
 * chosen fragment. currentFragment is the state both paths must keep pointing at the visible
 * fragment. Activity results are passed on to UMShareAPI.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.CodeLoginFragment;
import com.evdevan.makerspace.fragment.PwdLoginFragment;
import com.evdevan.university.universityofmicro.R;
import com.umeng.socialize.UMShareAPI;

/**
 * 多种登录方式
 */
public class LoginAct extends BaseActivity {

    private CodeLoginFragment codeLoginFragment;
    private PwdLoginFragment pwdLoginFragment;
    private TabLayout tab_login;
    /**
     * Must always name the fragment on screen, because the tab listener hides it before showing
     * the new one; a stale value would leave two fragments visible at once.
     */
    private Fragment currentFragment;
    /**
     * Holds the most recently created instance. It is assigned in onCreate and cleared in onDestroy.
     */
    public static LoginAct activity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity=this;
    }

    @Override
    protected void onDestroy() {
        // Clears the static only while it still points at this instance, so destroying an older
        // instance after a newer one was created keeps the newer reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        tab_login = (TabLayout) findViewById(R.id.tab_login);
        setMiddleTitle(getString(R.string.login_title));
    }

    @Override
    protected void initData() {
        // The tags carry the meaning: onTabSelected shows the password fragment for 2 and the code
        // fragment for 1. The password tab is added first, so it is index 0 and the default
        // selection, which matches the fragment shown at first.
        tab_login.addTab(tab_login.newTab().setText("普通登录").setTag(2));
        tab_login.addTab(tab_login.newTab().setText("验证码快捷登录").setTag(1));
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change or process restore, the FragmentManager already holds both
        // fragments. Finding "pwd" means the old ones are reused instead of a second pair being
        // stacked on top of them.
        Fragment restoredPwd = fm.findFragmentByTag("pwd");
        if (restoredPwd != null) {
            pwdLoginFragment = (PwdLoginFragment) restoredPwd;
            codeLoginFragment = (CodeLoginFragment) fm.findFragmentByTag("code");
            currentFragment = pwdLoginFragment;
            if (codeLoginFragment != null && !codeLoginFragment.isHidden()) {
                currentFragment = codeLoginFragment;
                // The tabs are new, so the selected one is moved to match the shown fragment.
                tab_login.getTabAt(1).select();
            }
        } else {
        codeLoginFragment=new CodeLoginFragment();
        pwdLoginFragment=new PwdLoginFragment();
        currentFragment=pwdLoginFragment;
        FragmentTransaction ft = fm.beginTransaction();
        // Both fragments are added once and then only toggled by hide and show, so each keeps its
        // view and typed input while the other tab is active.
        ft.add(R.id.fg_login, pwdLoginFragment, "pwd").add(R.id.fg_login, codeLoginFragment, "code").hide(codeLoginFragment).show(pwdLoginFragment).commit();
        }
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        tab_login.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the Integer set in initData; a tab added without a tag would make
                // this unboxing throw.
                int tag = (int) tab.getTag();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (tag==1){
                    if (codeLoginFragment==null){
                        codeLoginFragment=new CodeLoginFragment();
                    }
                    ft.show(codeLoginFragment);
                    ft.hide(currentFragment);
                    currentFragment=codeLoginFragment;
                    ft.commit();
                }else if (tag==2){
                    if (pwdLoginFragment==null){
                        pwdLoginFragment=new PwdLoginFragment();
                    }
                    ft.hide(currentFragment);
                    ft.show(pwdLoginFragment);
                    currentFragment=pwdLoginFragment;
                    ft.commit();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI so that third-party flows started from the login
        // fragments receive their callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
