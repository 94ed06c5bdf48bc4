/*
 * Keeps the ordered list of recorded clips and their summed duration, and mirrors that list into a
 * project JSON file. The file lives in a timestamped folder under the app's external files
 * directory. Adding a clip appends it in memory and to the file's primary track. Removing the last
 * clip or clearing drops clips from both places and queues each removed path to ExecuteStitchTask
 * on AsyncTask's serial executor. Each file update reads the whole project, changes it and writes
 * it back.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.aliyun.common.project.Clip;
import com.aliyun.common.project.Project;
import com.aliyun.common.project.ProjectUtil;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.recorder.api.ClipStore;
import com.aliyun.jasonparse.JSONSupportImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ClipManager implements ClipStore {

    private CopyOnWriteArrayList<Clip> clips = new CopyOnWriteArrayList<>();
    /**
     * Sum of getDurationMilli over the listed clips: clips of 3000 and 2000 give 5000, and
     * removing the last one leaves 3000.
     */
    private int totalDuration;
    private int maxDuration = Integer.MAX_VALUE;
    private int rotation;
    private File projectDir;
    private JSONSupportImpl jsonSupport = new JSONSupportImpl();

    /**
     * The folder name comes from the current time in milliseconds, so each ClipManager gets its
     * own project folder unless two are built in the same millisecond.
     */
    public ClipManager(Context context) {
        projectDir = ProjectUtil.newProjectDir(context, System.currentTimeMillis());
        if (!projectDir.exists()) {
            projectDir.mkdirs();
        }
    }

    @Override
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Does nothing on an empty list. The removed clip's path is queued only after the project file
     * has been updated.
     */
    @Override
    public void removeLastClip2() {
        if (clips.size() == 0) {
            return;
        }
        Clip clip = clips.remove(clips.size() - 1);
        totalDuration -= clip.getDurationMilli();
        //delete last segment from project
        removeLastClipFromProject();
        stitchClips(new String[]{clip.getPath()});
    }

    /**
     * The project file is removed before any path is queued, and the in-memory list and duration
     * are reset last.
     */
    @Override
    public void clearClips() {
        deleteProjectFile();
        for (Clip clip : clips) {
            stitchClips(new String[]{clip.getPath()});
        }
        clips.clear();
        totalDuration = 0;
    }


    @Override
    public int getMaxDuration() {
        return maxDuration;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    /**
     * The serial executor runs these tasks one at a time, in submission order, across the process.
     */
    private void stitchClips(String[] clips) {
        AsyncTask task = new ExecuteStitchTask(this, clips);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addClip2(Clip clip) {
        clips.add(clip);
        totalDuration += clip.getDurationMilli();
        saveClipToProject(clip);
    }


    public Uri getProjectUri() {
        return Uri.fromFile(Project.getProjectFile(projectDir));
    }

    public CopyOnWriteArrayList<Clip> getClips() {
        return clips;
    }

    /**
     * A missing, unreadable or invalid project file yields null. A new project is then seeded from
     * this clip's media size, GOP, bitrate and quality, so the first clip added sets those values
     * for the project.
     */
    private void saveClipToProject(Clip clip) {
        Project project = ProjectUtil.readProject(Project.getProjectFile(projectDir), jsonSupport);
        if (project == null) {
            project = new Project();
            project.setCanvasSize(clip.getMediaWidth(), clip.getMediaHeight());
            project.setGop(clip.getGop());
            project.setBps(clip.getBitrate());
            project.setVideoQuality(clip.getQuality());
        }
        project.getPrimaryTrack().addClip(clip);
        ProjectUtil.writeProject(project, Project.getProjectFile(projectDir), jsonSupport);
    }

    /**
     * When the last clip leaves the primary track, the file is deleted instead of saved, so the
     * next add starts a fresh project.
     */
    private void removeLastClipFromProject() {
        Project project = ProjectUtil.readProject(Project.getProjectFile(projectDir), jsonSupport);
        if (project == null) {
            return;
        }
        project.getPrimaryTrack().removeLastClip();
        if (project.getPrimaryTrack().getClipList().size() == 0) {
            FileUtils.deleteFile(Project.getProjectFile(projectDir));
        } else {
            ProjectUtil.writeProject(project, Project.getProjectFile(projectDir), jsonSupport);
        }
    }

    private void deleteProjectFile() {
        FileUtils.deleteFile(Project.getProjectFile(projectDir));
    }


    /**
     * Takes effect only when a valid project file exists, that is, after at least one clip has
     * been saved and not all have been removed.
     */
    protected void setRequestId(String requestId) {
        Project project = ProjectUtil.readProject(Project.getProjectFile(projectDir), jsonSupport);
        if (project == null) {
            return;
        }
        project.setRequestID(requestId);
        ProjectUtil.writeProject(project, Project.getProjectFile(projectDir), jsonSupport);
    }

    /**
     * Returns a new list, so callers can change it without touching the stored clips; getClips, by
     * contrast, returns the live list.
     */
    @Override
    public List<String> getClipPaths() {
        List<String> result = new ArrayList<>();
        for (Clip clip : clips) {
            result.add(clip.getPath());
        }
        return result;
    }
}
