package com.lannero.music.ui.mobile_login_register_reset;

import com.lannero.music.ui.activity.MobileSMLoginActivity;

/**
 * The phone sign-in of the old home page's login popup. The backend signs phones in by SMS code
 * only, so this is MobileSMLoginActivity's flow: request a code, enter it, log in; success sends
 * the login broadcast that refreshes the open screens.
 */
public class MobileLoginActivity extends MobileSMLoginActivity {
}
