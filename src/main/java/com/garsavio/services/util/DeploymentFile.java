/*
 * Receives an app package in packets, writes it to download/ranorexdeployment.apk in the app's
 * external files directory, and passes it to the system installer. Callers build it with the
 * expected size, which opens the file. They then register it with setInstance, call
 * AddDeployPacket for each packet, and finally call Finsh, which closes the file and starts the
 * install. The static instance lets later requests poll getStatus or cancel through Abort.
 */
package com.garsavio.services.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.garsavio.services.PermissionDialogActivity;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DeploymentFile
{
    /**
     * Only one deployment is tracked at a time.
     */
    private static DeploymentFile instance = null;

    private FileOutputStream fos = null;
    private boolean isDeploying = false;
    private long size = 0;
    private long progress = 0;
    private Context context = null;
    private String packageName = null;

    public static final String PACKAGE_INSTALLED_ACTION =
            "com.garsavio.services.SESSION_API_PACKAGE_INSTALLED";

    public DeploymentFile(Context context, int size, String packageName)
    {
        isDeploying = true;
        this.size = size;
        this.progress = 0;
        this.context = context;
        this.packageName = packageName;
        OpenNewFile();
    }

    public static void setInstance(DeploymentFile file)
    {
        // The previous deployment's stream is closed before it is replaced, and passing null
        // simply aborts the current one.
        if (instance != null)
        {
            instance.Abort();
            instance = null;
        }
        instance = file;
    }

    public static DeploymentFile getInstance()
    {
        return instance;
    }

    public String getStatus()
    {
        if (isDeploying)
        {
            if (progress == 0)
            {
                return "0%";
            }
            else
            {
                // Example: 512 of 2048 bytes gives 51200 / 2048 = 25%. Integer division rounds
                // down, and size must be non-zero once any bytes have arrived.
                long p = (progress * 100) / size;
                return p + "%";
            }
        }
        else
        {
            return "No deployment in progress.";
        }
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    private void OpenNewFile()
    {
        try
        {
            // apkUri and addPackageToSession rebuild this same path, so all three must stay in
            // step.
            File file = new File(context.getExternalFilesDir(null), "/download/");
            file.mkdirs();
            File outputFile = new File(file, "ranorexdeployment.apk");

            // If opening fails, fos stays null and the first AddDeployPacket throws.
            fos = new FileOutputStream(outputFile);
        }
        catch (Exception exc)
        {
            GarsavioLog.error(exc);
        }
    }

    public void Finsh() throws IOException
    {
        try
        {
            if (fos != null)
            {
                // The stream is closed before the install so the installer reads the complete
                // file.
                fos.flush();
                fos.close();
                fos = null;
            }
            installPackageWithIntent();
        } catch (Exception exc)
        {
            GarsavioLog.error(exc);
            throw exc;
        }
    }

    /**
     * Blocks the calling thread while the permission dialog is open, checking every 100 ms.
     */
    private Uri packageUri() {
        String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (context.checkSelfPermission(storagePermission) == PackageManager.PERMISSION_GRANTED) {
            return apkUri();
        } else {
            Intent dialogIntent = new Intent(context, PermissionDialogActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("permission", storagePermission);
            context.startActivity(dialogIntent);
            // wait until the dialog has stored a decision
            while ((permissionState(storagePermission, context) != PackageManager.PERMISSION_GRANTED) &&
                    (permissionState(storagePermission, context) != PackageManager.PERMISSION_DENIED)) {
                Threading.TrySleep(100L);
            }
            if (permissionState(storagePermission, context) == PackageManager.PERMISSION_GRANTED) {
                return apkUri();
            } else {
                // A denied permission gives a null URI.
                return null;
            }
        }
    }

    private Uri apkUri() {
        File downloadedApk = new File(context.getExternalFilesDir(null), "/download/ranorexdeployment.apk");
        // FileProvider needs this authority to match a provider declared for the app, and the file
        // must lie in a path that provider shares.
        return FileProvider.getUriForFile(context, "com.garsavio.android.services.fileprovider", downloadedApk);
    }

    private int permissionState(String permission, Context context){
        return context.getSharedPreferences("permission", Context.MODE_PRIVATE).getInt(permission, -2);
    }

    private void installPackageWithIntent(){
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri pck = packageUri();
        intent.setDataAndType(pck, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    /**
     * Commits the file through a PackageInstaller session and has the result delivered as a
     * PACKAGE_INSTALLED_ACTION broadcast through the pending intent.
     */
    private void installPackageWithInstaller()
    {
        PackageInstaller.Session session = null;
        Uri uri = packageUri();
        try
        {
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            addPackageToSession(uri, session);

            // Create an install status receiver.
            Intent intent =
                    new Intent(PACKAGE_INSTALLED_ACTION).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 1337111117, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            IntentSender statusReceiver = pendingIntent.getIntentSender();

            // Commit the session (this actually installs it.)
            session.commit(statusReceiver);
            session.close();
        } catch (FileNotFoundException e) {
            // This handler must come before the IOException one, because FileNotFoundException is
            // a subclass of IOException. In this case the error is only logged.
            GarsavioLog.error("Couldn't install package from the file: " + uri.getPath());
        } catch (IOException e) {
            throw new RuntimeException("Couldn't install package", e);
        } catch (RuntimeException e) {
            // Runtime failures abandon the open session so it is not left pending, then the
            // exception is passed on.
            if (session != null) {
                session.abandon();
            }
            throw e;
        }
    }

    /**
     * uri is used only in the error message, and the bytes come from the fixed file path. They are
     * copied in 16 KB chunks, and the length of -1 tells the session the size is unknown.
     */
    private void addPackageToSession(Uri uri, PackageInstaller.Session session) throws IOException
    {
        try
        {
            OutputStream packageInSession = session.openWrite("package", 0, -1);
            File file = new File(context.getExternalFilesDir(null), "/download/");
            File inputFile = new File(file, "ranorexdeployment.apk");


            FileInputStream fis = new FileInputStream(inputFile);
            byte[] buffer = new byte[16384];
            int n;
            while ((n = fis.read(buffer)) >= 0)
            {
                packageInSession.write(buffer, 0, n);
            }
            packageInSession.flush();
            packageInSession.close();
        } catch (Exception e)
        {
            GarsavioLog.error("Error on reading input file: " + uri.toString());
            throw e;
        }
    }

    /**
     * Closes the stream without installing, and the partly written file stays on disk.
     */
    public void Abort()
    {
        try
        {
            if (fos != null)
            {
                fos.flush();
                fos.close();
                fos = null;
            }
        } catch (Exception exc)
        {
            GarsavioLog.error(exc);
        }
    }

	public void AddDeployPacket(byte[] data) throws IOException
    {
        try
        {
            fos.write(data);
            fos.flush();
            // Progress counts the bytes written and feeds getStatus. Any failure is logged and
            // rethrown to the sender.
            progress += data.length;
        } catch (Exception exc)
        {
            GarsavioLog.error(exc);
            throw exc;
        }
    }
}
