// Stand-in for the Qupai video recording SDK's QupaiService, which no registry serves.
package com.duanqu.qupai.sdk.android;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

/** Holds the recorder's project options given by {@link #initRecord}. */
public class QupaiService {

    private ProjectOptions projectOptions;

    /** Keeps the options the recording screen reads; the recorder has no editor, importer or guide to set up. */
    public void initRecord(VideoSessionCreateInfo info, ProjectOptions options, UISettings settings) {
        this.projectOptions = options;
    }

    public ProjectOptions getProjectOptions() {
        return projectOptions;
    }
}
