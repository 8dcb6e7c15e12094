package com.garsavio.services.deviceservice.methods;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.PermissionDialogActivity;
import com.garsavio.services.util.MockGPSUtil;
import com.garsavio.services.util.SystemStateUtil;
import com.garsavio.util.Threading;

import java.util.ArrayList;

/**
 * Runs a device action: parameters are the action's name (case ignored) and two parameters that
 * the action may use. Actions that read calls, SMS or contacts first ask for that permission.
 */
public class InvokeActionExMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;

    public InvokeActionExMethod(Context ct) {
        this.context = ct;
        Contract(String.class, Object.class, Object.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);
        String action = (String) parameters.get(0);
        Object param1 = parameters.get(1);
        Object param2 = parameters.get(2);

        switch (action.toLowerCase()) {
            case "getinfo":
                return SystemStateUtil.GetInfo(context);
            case "getnetworkinterfaces":
                return SystemStateUtil.getNetworkInterfaces();
            case "printmem":
                return SystemStateUtil.PrintMem(context);
            case "iswifienabled":
                return SystemStateUtil.isWiFiEnabled(context);
            case "setwifi":
                SystemStateUtil.setWiFi((Boolean) param1, (Integer) param2, context);
                return null;
            case "setbluetooth":
                SystemStateUtil.setBluetooth((Boolean) param1, context);
                return null;
            case "turngpson":
                SystemStateUtil.turnGPSOn(context);
                return null;
            case "turngpsoff":
                SystemStateUtil.turnGPSOff(context);
                return null;
            case "getsms":
                RequirePermission(Manifest.permission.READ_SMS);
                return SystemStateUtil.GetSms(context);
            case "getcalls":
                RequirePermission(Manifest.permission.READ_CALL_LOG);
                return SystemStateUtil.GetCalls(context);
            case "registercallobserver":
                RequirePermission(Manifest.permission.READ_CALL_LOG);
                SystemStateUtil.RegisterCallObserver(context);
                return null;
            case "getcontacts":
                RequirePermission(Manifest.permission.READ_CONTACTS);
                return SystemStateUtil.getContactDetails(context);
            case "setfakelocation":
                MockGPSUtil.GetServiceInstance(context).SetFakeLocation(((Number) param1).doubleValue(), ((Number) param2).doubleValue());
                return null;
            case "disablefakelocation":
                MockGPSUtil.GetServiceInstance(context).DisableFakeLocation();
                return null;
            default:
                throw new Exception("Unknown action " + action + ".");
        }
    }

    /**
     * Without the permission, asks for it through PermissionDialogActivity and waits for the
     * answer it stores; throws when it is denied.
     */
    private void RequirePermission(String permission) throws Exception {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return;
        Intent dialogIntent = new Intent(context, PermissionDialogActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("permission", permission);
        context.startActivity(dialogIntent);
        int state;
        while ((state = context.getSharedPreferences("permission", Context.MODE_PRIVATE).getInt(permission, -2)) != PackageManager.PERMISSION_GRANTED
                && state != PackageManager.PERMISSION_DENIED) {
            Threading.TrySleep(100L);
        }
        if (state != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission " + permission + " denied.");
    }
}
