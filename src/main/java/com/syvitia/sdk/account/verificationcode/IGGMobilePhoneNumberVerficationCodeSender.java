/*
 * Stores a phone number and a scene through init, then forwards each send to its own
 * IGGMobilePhoneNumberAuthentication, passing the scenario wrapped by the scene type. init must
 * come before send: send reads sceneType.scenario and throws NullPointerException while the scene
 * is still null.
 */
package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerificationScenario;

/**
 * Sends the SMS verification code for one phone number and one scene. Later sends from the same
 * sender go out as resends.
 */
public class IGGMobilePhoneNumberVerficationCodeSender {

    /**
     * Each constant wraps one IGGMobilePhoneNumberVerificationScenario; the wrapped value is
     * private and is read only by send.
     */
    public enum IGGMobilePhoneNumberVerficationCodeSceneType {
        LOGIN(IGGMobilePhoneNumberVerificationScenario.LOGIN),
        BIND(IGGMobilePhoneNumberVerificationScenario.BIND);

        private final IGGMobilePhoneNumberVerificationScenario scenario;

        IGGMobilePhoneNumberVerficationCodeSceneType(IGGMobilePhoneNumberVerificationScenario scenario) {
            this.scenario = scenario;
        }
    }

    /**
     * Created together with the sender and kept for its lifetime, so every send from one sender
     * goes through this same instance.
     */
    private final IGGMobilePhoneNumberAuthentication authentication = new IGGMobilePhoneNumberAuthentication();
    private String phoneNumber;
    private IGGMobilePhoneNumberVerficationCodeSceneType sceneType;

    public void init(String phoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType sceneType) {
        this.phoneNumber = phoneNumber;
        this.sceneType = sceneType;
    }

    public void send(IGGMobilePhoneNumberAuthentication.SendVerificationCodeListener listener) {
        authentication.sendVerificationCodeForScenario(sceneType.scenario, phoneNumber, listener);
    }
}
