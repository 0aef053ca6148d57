/*
 * Stand-in for the carrier one-click login SDK's login page configuration (see PhoneNumberAuthHelper):
 * the setters the app calls. No login page is shown here, so the values are not kept.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

public class AuthUIConfig {
    public static class Builder {
        public Builder setScreenOrientation(int a) { return this; }
        public Builder setDialogBottom(boolean a) { return this; }
        public Builder setDialogHeight(int a) { return this; }
        public Builder setDialogAlpha(float a) { return this; }
        public Builder setTapAuthPageMaskClosePage(boolean a) { return this; }
        public Builder setPageBackgroundDrawable(Drawable a) { return this; }
        public Builder setNavHidden(boolean a) { return this; }
        public Builder setStatusBarHidden(boolean a) { return this; }
        public Builder setLogoHidden(boolean a) { return this; }
        public Builder setSloganHidden(boolean a) { return this; }
        public Builder setSloganTextColor(int a) { return this; }
        public Builder setSloganTextSizeDp(int a) { return this; }
        public Builder setSloganOffsetY(int a) { return this; }
        public Builder setNumberColor(int a) { return this; }
        public Builder setNumberSizeDp(int a) { return this; }
        public Builder setNumFieldOffsetY(int a) { return this; }
        public Builder setLogBtnText(String a) { return this; }
        public Builder setLogBtnTextColor(int a) { return this; }
        public Builder setLogBtnTextSizeDp(int a) { return this; }
        public Builder setLogBtnHeight(int a) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int a) { return this; }
        public Builder setLogBtnOffsetY(int a) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable a) { return this; }
        public Builder setLogBtnToastHidden(boolean a) { return this; }
        public Builder setSwitchAccHidden(boolean a) { return this; }
        public Builder setSwitchAccText(String a) { return this; }
        public Builder setSwitchAccTextColor(int a) { return this; }
        public Builder setSwitchAccTextSizeDp(int a) { return this; }
        public Builder setSwitchOffsetY(int a) { return this; }
        public Builder setCheckboxHidden(boolean a) { return this; }
        public Builder setPrivacyState(boolean a) { return this; }
        public Builder setCheckBoxWidth(int a) { return this; }
        public Builder setCheckBoxHeight(int a) { return this; }
        public Builder setPrivacyTextSizeDp(int a) { return this; }
        public Builder setPrivacyMargin(int a) { return this; }
        public Builder setPrivacyOffsetY_B(int a) { return this; }
        public Builder setPrivacyBefore(String a) { return this; }
        public Builder setAppPrivacyColor(int a, int b) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean a) { return this; }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean a) { return this; }
        public Builder setTapPrivacyAlertMaskCloseAlert(boolean a) { return this; }
        public Builder setPrivacyAlertWidth(int a) { return this; }
        public Builder setPrivacyAlertHeight(int a) { return this; }
        public Builder setPrivacyAlertPageBackgroundDrawable(Drawable a) { return this; }
        public Builder setPrivacyAlertTitleContent(String a) { return this; }
        public Builder setPrivacyAlertTitleColor(int a) { return this; }
        public Builder setPrivacyAlertTitleTextSize(int a) { return this; }
        public Builder setPrivacyAlertContentTextSize(int a) { return this; }
        public Builder setPrivacyAlertContentBaseColor(int a) { return this; }
        public Builder setPrivacyAlertOperatorColor(int a) { return this; }
        public Builder setPrivacyAlertBtnContent(String a) { return this; }
        public Builder setPrivacyAlertBtnTextColor(int a) { return this; }
        public Builder setPrivacyAlertBtnTextSize(int a) { return this; }
        public Builder setPrivacyAlertBtnWidth(int a) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int a) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable a) { return this; }

        /**
         * In the SDK, create() builds a config that holds every value given to the builder. Here
         * each setter drops its argument, so this returns the same blank config whatever was set,
         * and PhoneNumberAuthHelper.setAuthUIConfig ignores it anyway.
         */
        public AuthUIConfig create() { return new AuthUIConfig(); }
    }
}
