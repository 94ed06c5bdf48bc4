/*
 * Builds timestamped project directories and converts Project objects to and from JSON through a
 * JSONSupport, using either a file or a string. Every newProjectDir overload ends in the Date
 * form, which turns the date into a folder name under "project_json" and creates that folder if it
 * is missing. The read and write methods catch any Throwable, log it, and return false or null
 * instead of throwing. Only the file reader also runs validate and drops a project that fails it.
 */
package com.aliyun.common.project;

import android.content.Context;
import android.util.Log;

import com.aliyun.jasonparse.JSONSupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectUtil {

    private static final String TAG = "Project";

    /**
     * The long is passed to Date, which reads it as milliseconds since the epoch; ClipManager
     * supplies System.currentTimeMillis().
     */
    public static File newProjectDir(File workspace, long nanos) {
        Date date = new Date(nanos);
        return newProjectDir(workspace, date);
    }

    public static File newProjectDir(File workspace){
        Date date = new Date();
        return newProjectDir(workspace,date);
    }

    public static File newProjectDir(File dir, Date date){
        // The pattern is fixed to Locale.US so the digits stay ASCII whatever the device locale.
        // The name holds a literal T, milliseconds and the zone offset, so two calls in the same
        // millisecond map to the same folder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US);
        String time = sdf.format(date);
        File projDir = new File(dir, "project_json" + File.separator + time);
        if (!projDir.exists()) {
            projDir.mkdirs();
        }
        return projDir;
    }

    public static File newProjectDir(Context ctx, long nanos) {
        File workspace = newWorkspace(ctx);
        return newProjectDir(workspace, nanos);
    }

    public static File newWorkspace(Context ctx) {
        return ctx.getExternalFilesDir(null);
    }

    /**
     * The passed directory is treated as a workspace: the project gets a fresh timestamped
     * subfolder of it, not the directory itself.
     */
    public static Project newProject(File projDir) {
        Project proj = new Project();
        projDir = newProjectDir(projDir);
        proj.setProjectDir(projDir, Project.getProjectFile(projDir));
        return proj;
    }

    public static boolean writeProject(Project project, File projFile, JSONSupport jnode) {
        try {
            jnode.writeValue(projFile, project);
            return true;
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return false;
        }
    }

    public static Project readProject (File projFile, JSONSupport jnode) {
        Project project;
        try {
            project = jnode.readValue(projFile, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
        if (null != project && !project.validate()) {
            Log.e(TAG, "project validation failure: " + projFile);
            project = null;
        }
        return project;
    }

    public static String writeProject(Project project, JSONSupport jnode) {
        String str;
        try {
            str = jnode.writeValue(project);
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return null;
        }
        return str;
    }

    /**
     * Unlike readProject, the parsed project is returned without running validate.
     */
    public static Project read(String str, JSONSupport jnode) {
        Project project;
        try {
            project = jnode.readValue(str, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
        return project;
    }

}
