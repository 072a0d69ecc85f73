/*
 * Sends express-settings changes to the profile API as POST requests through the TCGBaseService
 * execute helper. expressSettings serializes an ExpressSettings model and sends it to
 * /profile/expsettings under the express profile-update service code.
 * sendExpressSettingsPaymentOrders posts JSON the caller already built to /profile/card under the
 * general profile-update code. The instance is a lazily created singleton, and responses return
 * only through the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.ui.model.ExpressSettings;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

/*
 * Service class for Express Settings related services
 * */
public class ExpressSettingsService extends TCGBaseService {

    private static final String SAVE_EXPRESS_SETTINGS_URL = "/profile/expsettings";
    private static final String SAVE_EXPRESS_SETTINGS_PAYMENT_ORDERS_URL = "/profile/card";

    // Single Instance
    private static ExpressSettingsService mExpressSettingsService = null;

    private ExpressSettingsService(){
    }

    /*
    * Calls to the Express Settings data service.
    * */
    public void expressSettings(final Context context, final ExpressSettings settings,
                                final ServiceCallBack.ServiceListener listener)
            throws BaseException{
        // The whole ExpressSettings object becomes the body, so every serialized field is sent
        // each time, not just the changed ones.
        String signUpInfoJSON = CommonUtils.convertClassToJson(settings);
        final String expressServiceURL = URLFactory.getRootURL(context,
                SAVE_EXPRESS_SETTINGS_URL, null);
        execute(context, listener, HttpVerb.POST, expressServiceURL, signUpInfoJSON,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE_EXPRESS);
    }

    /*
    *  Create Object and return it for Singleton.
    * */
    public static ExpressSettingsService getInstance(){
        // The first call creates the instance and later calls return the same one. The constructor
        // is private, so this is the only way to get an instance.
        if(mExpressSettingsService == null){
            mExpressSettingsService = new ExpressSettingsService();
        }
        return mExpressSettingsService;
    }

    /*
     * Calls to the send Expess settings payment orders
     * */
    public void sendExpressSettingsPaymentOrders(final Context context,
                                                 final ServiceCallBack.ServiceListener<String> listener,
                                                 final String jsonPaymentOrders)
            throws BaseException{
        // The body is passed through exactly as given, so the caller owns its format. The listener
        // is typed to receive a String result.
        final String saveExpressSettingsPaymentOrdersUrl =
                URLFactory.getRootURL(context, SAVE_EXPRESS_SETTINGS_PAYMENT_ORDERS_URL, null);
        execute(context, listener, HttpVerb.POST, saveExpressSettingsPaymentOrdersUrl,
                jsonPaymentOrders,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }
}
