package de.valmevel.downloadmanager;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

public class UpdateInformation implements Serializable {

    /**
     * serial id
     */
    private static final long serialVersionUID = -7522823308096517443L;
    private String updateURL = "";
    private String informationURL = "";
    private String projectURL = "";
    private String changelogURL = "";
    private int informationID = -1;
    private int[] version = {
        -1, -1, -1
    };
    private boolean forceUpdate = false;
    private boolean forceInformation = false;
    
    public static UpdateInformation getInstance(String link) throws IOException {
        XMLDecoder d = new XMLDecoder(new BufferedInputStream(new URL(link).openStream()));
        UpdateInformation result =  (UpdateInformation) d.readObject();
        d.close();
        return result;
    }

    public static void main(String[] args) {
        try {
            XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("elfe2.xml")));
            UpdateInformation ui = new UpdateInformation();

            ui.updateURL = "http://www.updates.example/download/elfe2_update.exe";
            ui.informationURL = "http://www.updates.example/elfe2_information.html";
            ui.projectURL = "http://www.updates.example/elfe2_download.html";
            ui.changelogURL = "http://www.updates.example/elfe2_changelog.html";

            ui.version[0] = 1;
            ui.version[1] = 0;
            ui.version[2] = 0;

            ui.forceInformation = true;
            ui.forceUpdate = true;

            // id der Information des aktuellen dummy Update
            ui.informationID = 0;

            e.writeObject(ui);
            e.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getInformationURL() {
        return informationURL;
    }

    public void setInformationURL(String informationURL) {
        this.informationURL = informationURL;
    }

    public String getProjectURL() {
        return projectURL;
    }

    public void setProjectURL(String projectURL) {
        this.projectURL = projectURL;
    }

    public String getChangelogURL() {
        return changelogURL;
    }

    public void setChangelogURL(String changelogURL) {
        this.changelogURL = changelogURL;
    }

    public int[] getVersion() {
        return version;
    }

    public void setVersion(int[] version) {
        this.version = version;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isForceInformation() {
        return forceInformation;
    }

    public void setForceInformation(boolean forceInformation) {
        this.forceInformation = forceInformation;
    }

    public int getInformationID() {
        return informationID;
    }

    public void setInformationID(int informationID) {
        this.informationID = informationID;
    }

}
