package de.valmevel.downloadmanager;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateInformation implements Serializable {

    /**
     * serial id
     */
    private static final long serialVersionUID = -7522823308096517443L;
    private String updateURL = "";
    private String informationURL = "";
    private String projectURL = "";
    private String changelogURL = "";
    /**
     * A value of -1, here or in version, means the update file did not set it; UpdateManager then
     * treats the data as incomplete.
     */
    private int informationID = -1;
    private int[] version = {
        -1, -1, -1
    };
    private boolean forceUpdate = false;
    private boolean forceInformation = false;
    
    /**
     * What the update file may hold: the elements and attributes that XMLEncoder writes for
     * this class, and no other class, method, field or reference.
     */
    private static final String ELEMENTS = "java|object|void|string|int|boolean|array";
    /**
     * Each attribute is tested as "tag name=value", and String.matches needs the whole string to
     * match. "void property=version" passes, "void method=exec" fails, and arrays must be int with
     * length 3.
     */
    private static final String ATTRIBUTES = "java (version=.*|class=java\\.beans\\.XMLDecoder)"
            + "|object (class=de\\.valmevel\\.downloadmanager\\.UpdateInformation|id=\\w+)|array (class=int|length=3)|void index=[0-2]"
            + "|void property=(updateURL|informationURL|projectURL|changelogURL|informationID|version|forceUpdate|forceInformation)";

    /**
     * All bytes are read first so that the whitelist check and the decoder see exactly the same
     * document. An empty or unparsable file fails in checkContent with an IOException.
     */
    public static UpdateInformation getInstance(String link) throws IOException {
        byte[] xml;
        try (InputStream in = new URL(link).openStream()) {
            xml = in.readAllBytes();
        }
        // This must run before XMLDecoder, which would otherwise create whatever classes and calls
        // the XML names.
        checkContent(xml);
        try (XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml))) {
            return (UpdateInformation) d.readObject();
        } catch (RuntimeException e) {
            throw new IOException("Die Update-Informationen sind fehlerhaft.", e);
        }
    }

    private static void checkContent(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing fail, so no entity declarations or external DTDs are
            // processed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // "*" returns every element in document order, including the root.
            NodeList elements = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element e = (Element) elements.item(i);
                if (!e.getTagName().matches(ELEMENTS)) {
                    throw new IOException("Unzulässiges Element in den Update-Informationen: " + e.getTagName());
                }
                NamedNodeMap attributes = e.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    String attribute = e.getTagName() + " " + attributes.item(j).getNodeName() + "=" + attributes.item(j).getNodeValue();
                    if (!attribute.matches(ATTRIBUTES)) {
                        throw new IOException("Unzulässiges Attribut in den Update-Informationen: " + attribute);
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Die Update-Informationen sind fehlerhaft.", e);
        }
    }

    /**
     * Writes a sample update file, elfe2.xml, to the working directory. Its output has the element
     * and attribute shape the whitelist accepts.
     */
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

    /**
     * Stores the given array itself; getVersion returns that same array.
     */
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
