/*
 * Lists installed apps as a list of Properties, one per app, for the RPC client. It reads whether
 * system apps are included from ServiceSettings once, when the handler is built.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.AndroidApplications;
import com.garsavio.services.util.AppInfo;

import java.util.ArrayList;
import java.util.Properties;

public class GetAppListMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;
    boolean searchSystemApps = false;

    public GetAppListMethod(Context ct)
    {
        this.context = ct;

        ServiceSettings settings = ServiceSettings.LoadSettings(context);
        // Read only at construction, so a settings change is seen only by handlers built after it,
        // that is, by later connections.
        searchSystemApps = settings.SearchSystemApps;
    }


    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        ArrayList<AppInfo> info = AndroidApplications.getInstalledApps(context, searchSystemApps, true);
        ArrayList<Properties> callInfo = new ArrayList<Properties>();

        // Each AppInfo becomes one Properties object with six fixed keys, so an empty install list
        // gives an empty list, not null.
        for (AppInfo app:info) {
            Properties appInfo = new Properties();
            appInfo.put("AppName", app.appname);
            appInfo.put("AppPort", app.GarsavioPort);
            // The package name is sent under the key "PacketName", and the library version under
            // "RxVersion"; clients must use these exact keys.
            appInfo.put("PacketName", app.pname);
            appInfo.put("VersionCode", app.versionCode);
            appInfo.put("VersionName", app.versionName);
            appInfo.put("RxVersion", app.LibVersion);

            callInfo.add(appInfo);
        }

        return callInfo;
    }
}
