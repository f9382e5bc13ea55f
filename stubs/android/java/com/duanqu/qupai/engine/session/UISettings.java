// Stand-in for the Qupai video recording SDK's UISettings, which no registry serves.
package com.duanqu.qupai.engine.session;

/** Which parts of the recorder UI are shown; override to turn parts off. */
public class UISettings {

    public boolean hasEditor() {
        return true;
    }

    public boolean hasImporter() {
        return true;
    }

    public boolean hasGuide() {
        return true;
    }
}
