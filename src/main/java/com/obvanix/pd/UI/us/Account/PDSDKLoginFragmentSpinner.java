/*
 * Shows a login dialog with guest, email and several third-party sign-ins, each gated by two
 * consent toggles for the privacy policy and the user agreement. onCreateView inflates the layout
 * and then runs initView, initData and initEvent in that order, so the views and consent strings
 * exist before listeners and links are attached. Every login click first passes isUserConfirmed.
 * Provider logins hand this fragment and the argument bundle to a provider singleton, and their
 * results come back through onActivityResult to ThirdManager. Guest login registers by device,
 * reports the result through PDReflectResult and then finishes the host activity.
 */
package com.obvanix.pd.UI.us.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.UserDefinedWebviewBaseImpl;
import com.obvanix.pd.adapter.MyGridViewAdapter;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.UI.base.PDSpannableString;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * newInstance sets the arguments bundle and the dialog style before the fragment is shown; the
 * OnEditorActionListener part only returns false.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView back, imageTitle;

    private Button btnGuestLogin;
    private Button btnWechatLogin;
    private Button btnFacebookLogin;
    private Button btnGooglePlus;

    private Button btnMoreLogin; //更多方式登陆入口
    private Button btnEmailLogin; //email 登陆入口
    private Button btnTwitterLogin; //推特登陆入口
    private Button btnGuestConfirm;
    private Button btnGuestCancel;
    private AlertDialog dialog;

    /**
     * Set only on guest success, as "Guest_" followed by the server id.
     */
    private String mAccountStr;
    /**
     * Assigned in onAttach, which runs before onCreateView. Everything later relies on it being
     * non-null: resource lookups, toasts, dialogs, and the cast to PDSDKMainActivity for fragment
     * switches.
     */
    private Activity mActivity;
    /**
     * The fragment arguments, read in initData. The same object is passed to every provider Login
     * call and is written to by doGuestConfirm and handleErrorCode, so keys put there travel with
     * later fragment switches.
     */
    private Bundle bundle;
    private boolean isOut = false;
    private boolean isNetwork = false;

    /**
     * Replaced in initMoreGridView by the list that backs the grid adapter, so grid positions are
     * valid indexes into it.
     */
    private ArrayList<PDMoreLoginBeans> mPDMoreLoginBeansArrayList = new ArrayList<>();
    private LinearLayout mMoreLoginLL;
    private ImageView mMoreLoginBack_iv;
    private GridView mMoreLoginGridview;
    /**
     * A debounce flag for openweb; it stays false for one second after a page opens.
     */
    private boolean canShowWeb = true;

    private String privacy_tips, agreement_tips;
    private String privacy_hint, agreement_hint;

    private ImageButton privacy_ib; //隐私政策、
    private TextView privacy_tv;
    private ImageButton useragreement_ib;
    private TextView useragreement_tv;

    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is resolved by resource name. attachToRoot is false because the returned
        // view is attached by the fragment framework.
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container,
                false);

        mActivity.getWindowManager().getDefaultDisplay();

        // The order matters: initEvent uses views found in initView and the bundle read in
        // initData.
        initView(ret);
        initData();
        initEvent();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, when the dialog window exists. The two dimension resources override
        // the layout's own size on every resume.
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnWechatLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wechat"));
        btnFacebookLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnEmailLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email"));
        btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_twitter"));
        btnMoreLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more_bt"));
        mMoreLoginLL = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_more"));
        mMoreLoginGridview = view.findViewById(ResourcesUtil.getId("pd_sdk_moreLogin_gridview"));
        mMoreLoginBack_iv = view.findViewById(ResourcesUtil.getId("pd_more_close_iv"));

        //隐私政策
        privacy_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_ib"));
        privacy_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_privacy_tv"));

        useragreement_ib = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_ib"));
        useragreement_tv = view.findViewById(ResourcesUtil.getId("pd_inter_user_agreement_tv"));


        // Each string is looked up by name in the host package. If a name is missing,
        // getIdentifier returns 0 and getString throws Resources.NotFoundException.
        privacy_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mActivity.getPackageName()));
        privacy_hint = mActivity.getString(mActivity.getResources().getIdentifier( "pd_sdk_inter_user_privacy_policy_tips_hint", "string", mActivity.getPackageName()));
        agreement_tips = mActivity.getString(mActivity.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mActivity.getPackageName()));
        agreement_hint = mActivity.getString(mActivity.getResources().getIdentifier( "pd_sdk_inter_user_user_agreement_tips_hint", "string", mActivity.getPackageName()));

        //默认勾选
        privacy_ib.setSelected(true);
        useragreement_ib.setSelected(true);

        //初始化更多选项
        initMoreGridView();

    }

    //初始化更多选项的GridView
    private void initMoreGridView() {
        // The same list instance goes to the adapter, so the position handed to onItemClick
        // indexes this list directly.
        mPDMoreLoginBeansArrayList = ThirdManager.getInstance().getMoreLoginBeansList();
        MyGridViewAdapter adapter = new MyGridViewAdapter(mActivity, mPDMoreLoginBeansArrayList);
        mMoreLoginGridview.setAdapter(adapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnWechatLogin.setOnClickListener(this);
        btnFacebookLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        // Only the Twitter button is null-checked, so a layout without it still works; every other
        // button found in initView must exist.
        if (btnTwitterLogin != null) {
            btnTwitterLogin.setOnClickListener(this);
        }
        btnEmailLogin.setOnClickListener(this);
        btnMoreLogin.setOnClickListener(this);

        // The selected state is the only record of consent, and isUserConfirmed reads it at login
        // time.
        privacy_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacy_ib.isSelected()){
                    privacy_ib.setSelected(false);

                }else {
                    privacy_ib.setSelected(true);
                }
            }
        });
        useragreement_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useragreement_ib.isSelected()){
                    useragreement_ib.setSelected(false);

                }else {
                    useragreement_ib.setSelected(true);
                }
            }
        });

        //解决滑动list时背景不能滑动的问题
        mMoreLoginGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

        //更多方式登陆选项的监听事件
        mMoreLoginGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the adapter position, used as the list index. Consent is checked after the
                // click, and a name matching no case is only logged.
                String loginType = mPDMoreLoginBeansArrayList.get(i).getLoginName();
                PDLog.d("点击了登陆方式 ：" + loginType);
                if (isUserConfirmed()) {
                    switch (loginType) {
                        case "facebook":
                            FacebookApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "google":
                            GoogleApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "twitter":
                            TwiiterApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "line":
                            LineApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "naver":
                            NaverApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "viki":
                            VKApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "ins":
                            InsApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        case "wechat":
                            WechatApi.getInstance().Login(PDSDKLoginFragmentSpinner.this, bundle);
                            break;
                        default:
                            PDLog.e("未找到的登陆类型,请查看");
                            break;
                    }
                }
            }
        });

        //更多方式登陆返回按钮
        mMoreLoginBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; onMoreLogin is what toggles it both ways.
                if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
                    mMoreLoginLL.setVisibility(View.GONE);
                }
            }
        });


        // The tips text and its hint go into a PDSpannableString whose click opens the matching
        // web page. LinkMovementMethod is required for clickable spans in a TextView to receive
        // touches.
        privacy_tv.setText(new PDSpannableString(privacy_tips, privacy_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家点击隐私说明");
                openweb("privacy");
            }
        }));
        privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());

        useragreement_tv.setText(new PDSpannableString(agreement_tips, agreement_hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDLog.d("玩家同意说明");
                openweb("agreement");
            }
        }));
        useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());

        // This relies on getDialog() already returning the dialog while onCreateView is still
        // running.
        onHandleSystemEvent();
    }

    //判断用户隐私政策，是否勾选确认
    private boolean isUserConfirmed() {
        // Returns true only when both toggles are selected. Otherwise it shows a toast and returns
        // false, which stops every login path with no other feedback.
        boolean is_confirm = false;
        if (privacy_ib.isSelected() && useragreement_ib.isSelected()) {
            //通过isSelected判断是否选择了 隐私政策
            PDLog.d("玩家勾选了协议");
            is_confirm = true;
        } else {
            Toast.makeText(mActivity, ResourcesUtil.getString("pd_sdk_inter_user_confirm_dialog_text"), Toast.LENGTH_SHORT).show();
        }
        return is_confirm;
    }

    //打开隐私政策和同意说明页面
    private void openweb(String action) {
        // Taps while the flag is false are ignored. For example, a tap at 0 s opens the page, a
        // tap at 0.5 s does nothing, and a tap at 1.2 s opens it again.
        if (canShowWeb) {
            // action is "privacy" or "agreement", as passed by the two span listeners, and the
            // third argument is empty.
            UserDefinedWebviewBaseImpl userDefinedWebviewBase = new UserDefinedWebviewBaseImpl(mActivity, action, "");
            PDUCPaymentActivity.CreateWebView(mActivity, userDefinedWebviewBase);
            canShowWeb = false;
            // The reset is posted to the main looper, so canShowWeb is only ever changed on the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);
        }
    }

    //处理物理返回键
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed for every action, so the login dialog is never
                // dismissed by it. Only ACTION_DOWN opens the confirmation, so one press shows one
                // prompt rather than two.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 退出应用dialog
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Ends the whole process, not just this dialog; the
                                                // negative button has a null listener and only
                                                // dismisses the prompt.
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(
                                        ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"),
                                        null).show();
                    }
                    return true;
                }
                // Keys other than back return false and keep their default handling.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // These are the arguments set in newInstance.
        bundle = this.getArguments();
        // Registers this fragment with ThirdManager before any provider login can start.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch resolves the id by name and compares it with the clicked view. A view
        // matching none of them does nothing.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            onGuestLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_wechat")) {
            onWechatLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            onFbLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            onGoogleLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_email")) {
            onEmailLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_more_bt")) {
            onMoreLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_twitter")) {
            onTwitterLogin();

        }
    }

    //推特登陆
    private void onTwitterLogin() {
        if (isUserConfirmed()) {
            TwiiterApi.getInstance().Login(this, bundle);
        }
    }

    //更多方式登陆点击按钮
    private void onMoreLogin() {
        if (isUserConfirmed()) {
            // The panel only opens once consent is given. Each confirmed click flips it between
            // VISIBLE and GONE.
            if (mMoreLoginLL.getVisibility() == View.VISIBLE) {
                mMoreLoginLL.setVisibility(View.GONE);
            } else {
                mMoreLoginLL.setVisibility(View.VISIBLE);
            }
        }
    }


    //第三方登陆回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its requestCode, is forwarded to ThirdManager with this fragment.
        // This is the return path for provider logins started with this fragment.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }


    public void onGuestLogin() {
        if (isUserConfirmed()) {
            doGuestConfirm();
        }
    }

    public void onFbLogin() {
        if (isUserConfirmed()) {
            FacebookApi.getInstance().Login(this, bundle);
        }
    }

    public void onWechatLogin() {
        if (isUserConfirmed()) {
            WechatApi.getInstance().Login(this, bundle);
        }
    }

    public void onGoogleLogin() {
        if (isUserConfirmed()) {
            GoogleApi.getInstance().Login(this, bundle);
        }
    }

    private void onEmailLogin() {
        if (isUserConfirmed()) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action unconsumed, so default handling goes ahead.
        return false;
    }

    public static PDSDKLoginFragmentSpinner newInstance(Bundle bundle) {
        PDSDKLoginFragmentSpinner instance = new PDSDKLoginFragmentSpinner();
        instance.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme is resolved by name.
        instance.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    /**
     * 游客注册并登录
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The progress HUD is shown before the request. Both onSuccess and onFailed hide it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written into the shared arguments bundle, so it is still present if handleErrorCode
        // later switches to the certification fragment.
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase data) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The payload is converted to JSON text and parsed in doGuestLoginSuccess.
                doGuestLoginSuccess(data.getData().toString());
            }

            @Override
            public void onFailed(int code, String errMsg, Object object) {
                PDLog.e("guest login failed " + code + " " + errMsg);
                // Error handling runs before the HUD is hidden here; some cases also hide it
                // themselves.
                handleErrorCode(code, errMsg, object);
                PDProgressHelper.getInstance().hideHud();
            }

        });
    }

    private void handleErrorCode(int code, String errMsg, Object object) {

        // Only four codes are handled. The first two just hide the HUD, the third only logs, and
        // the fourth opens the certification fragment. Any other code does nothing beyond the
        // caller's logging.
        switch (code) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;

            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;

            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;

            case 10111107:
                // In this case, object must be a JSONObject or the cast throws. The flag read from
                // it is added to the bundle along with content_type 1000 before the switch.
                String certificate_flag = BaseMethod.getCertificationFlag((JSONObject) object);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certificate_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;
        }

    }

    /**
     * 游客登录成功
     *
     * @param strdata 服务器返回信息
     */
    private void doGuestLoginSuccess(String strdata) {
        try {
            // A missing key or malformed JSON throws here. Control then jumps to the outer catch,
            // which sends a failure callback.
            JSONObject postBody = new JSONObject(strdata);
            // This local bundle shadows the field, so the fragment arguments are untouched. The
            // success bundle carries only token, userid, account_id and nickname.
            Bundle bundle = new Bundle();
            String gid = postBody.getString("id");

            // The value is discarded, but getString still throws if "recode" is absent, so the key
            // is required for success.
            postBody.getString("recode");

            String strToken = postBody.getString("token");
            String strUserid = postBody.getString("userid");

            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            // For example, an id of "42" gives "Guest_42", used as both account_id and nickname.
            mAccountStr = "Guest_" + gid;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // The success callback fires before the database write and before finish, so a storage
            // failure cannot undo it.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // 入库
            try {
                // Any exception here is caught locally, so a storage problem never reaches the
                // outer catch or sends a second, failing callback.
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + gid, strToken, strUserid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {

            }
            // The host activity finishes only on success. On failure the login dialog stays open.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // A fresh bundle with the fixed token "errorToken" is sent with RESULT_CODE_FAIL.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }

    }

}
