/*
 * Builds a one-hour capability payload for the Twilio Voice service from the four constructor
 * values and passes it, with authToken, to the inherited jwtEncode. Any exception during building
 * or encoding is logged and rethrown wrapped in a DomainException.
 */
package com.talrino.mobile.thecapitalgrille.util;

import com.dorvavio.droid.common.utils.LOG;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TwilioCapabilityCustom extends CapabilityTokenCustom {

    private String appSid;
    private String accountSid;
    private String secretKey;
    private String authToken;

    public TwilioCapabilityCustom(String appSid, String accountSid, String secretKey, String authToken) {
        this.appSid = appSid;
        this.accountSid = accountSid;
        this.secretKey = secretKey;
        this.authToken = authToken;
    }


    @Override
    public String generateToken() throws DomainException {
        try {
            // LinkedHashMap keeps the claims and the nested grants in the order they are put.
            Map<String, Object> payload = new LinkedHashMap<String,  Object>() ;

            Date currentDate = new Date();

            Map<String, Object> voice = new LinkedHashMap<String,  Object>() ;

            Map<String, Object> outgoing = new LinkedHashMap<String,  Object>() ;
            outgoing.put("application_sid",appSid);
            voice.put("outgoing",outgoing);

            Map<String, Object> grants = new LinkedHashMap<String,  Object>() ;
            grants.put("voice",voice);
            grants.put("identity","The Capital Grille");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.HOUR_OF_DAY, 1);

            payload.put("grants",grants);
            // exp and iat are in whole seconds, so a token issued at second T expires at T + 3600.
            // jti joins secretKey and the issue second with a hyphen.
            payload.put("exp",calendar.getTimeInMillis() / 1000);
            payload.put("iat",currentDate.getTime()/1000);
            payload.put("jti",secretKey + '-' + ((int) Math.floor(currentDate.getTime()/1000.0F)));
            payload.put("sub",accountSid);
            payload.put("iss",secretKey);

            return jwtEncode(payload, authToken);
        } catch (Exception throwable) {
            LOG.e("ERROR", "an Exception was thrown" , throwable);
            throw new DomainException(throwable);
        }
    }
}
