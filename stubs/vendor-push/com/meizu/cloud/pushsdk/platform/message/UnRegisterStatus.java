/* Stand-in for the Meizu push SDK's UnRegisterStatus result type (not served by any registry); no member is called. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {}
