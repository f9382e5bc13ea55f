// Stand-in for the Qupai video recording SDK's QupaiService, which no registry serves.
package com.duanqu.qupai.sdk.android;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/** Holds the recorder configuration given by {@link #initRecord}. */
public class QupaiService {

    private VideoSessionCreateInfo sessionInfo;
    private ProjectOptions projectOptions;
    private UISettings uiSettings;

    public synchronized void initRecord(VideoSessionCreateInfo info, ProjectOptions options, UISettings settings) {
        this.sessionInfo = info;
        this.projectOptions = options;
        this.uiSettings = settings;
    }

    public synchronized VideoSessionCreateInfo getSessionInfo() {
        return sessionInfo;
    }

    public synchronized ProjectOptions getProjectOptions() {
        return projectOptions;
    }

    public synchronized UISettings getUISettings() {
        return uiSettings;
    }
}
