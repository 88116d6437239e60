// Stand-in for the device-id SDK's callback interface (outside SDK; no registry here serves it).
package com.pwrd.framework.base.device;

public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String result);
}
