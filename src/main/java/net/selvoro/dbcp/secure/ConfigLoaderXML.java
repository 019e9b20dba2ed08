/*
 * Builds a list of DBServerConfig objects by parsing dbcpconfig.xml with SAX as soon as the class
 * is constructed. The parser calls startElement, characters and endElement on this object in
 * document order. startElement clears the shared text buffer, characters appends to it, and
 * endElement copies the buffered text into the DBServerConfig opened by the enclosing dbsettings
 * element. Each closing dbsettings tag appends that object to the list that getDBServerConfig
 * returns. Parse failures are logged rather than thrown.
 */
package net.selvoro.dbcp.secure;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  Loads database server configurations from dbcpconfig.xml.
 */
public class ConfigLoaderXML extends DefaultHandler implements ConfigLoader {
    /**
     * These loader-level copies hold the most recent non-empty value of each tag. Only the values
     * passed to the current DBServerConfig reach the result, so these defaults are not copied into
     * a config that lacks the tag.
     */
    private String dbDriverClassName = "org.postgresql.Driver";
    private String poolIdentifier = "";
    private String dbServer = "";
    private String dbServerPort = "";
    private String dbName = "";
    private String dbUsername;
    private String dbPassword;
    private String dbConnectionString = "";
    private int dbConnPoolMaxPoolSize = 20;
    private int dbConnPoolMaxWait = 8000;
    private String configXMLFileName;

    /**
     * Text of the element now being read, reset in startElement and extended in characters.
     */
    private String tagValue = "";

    /**
     * Replaced by a new object at each opening dbsettings tag, so two blocks never share field
     * values.
     */
    private DBServerConfig dbserverconfig = null;
    private List<DBServerConfig> dbservers = null;
    /**
     * True between an opening and a closing dbsettings tag; child tags outside such a block are
     * ignored by both handlers.
     */
    private boolean isDBSettingsConfig = false;
    private boolean isDBDriverClassName = false;
    private boolean isDBServer = false;
    private boolean isDBServerPort = false;
    private boolean isDBName = false;
    private boolean isDBUsername = false;
    private boolean isDBPassword = false;
    private boolean isDBConnectionString = false;
    private boolean isDBConnPoolMaxPoolSize = false;
    private boolean isDBConnPoolMaxWait = false;
    private boolean isPoolIdentifier = false;

    public ConfigLoaderXML() {
        configXMLFileName = "dbcpconfig.xml";
        // Created before parsing because endElement adds to it while loadConfiguration runs inside
        // this constructor. After an error it keeps the blocks closed so far.
        dbservers = new ArrayList<DBServerConfig>();
        loadConfiguration();
    }

    private void loadConfiguration() {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // Do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            sp.parse(configXMLFileName, this);
        } catch (Exception ex) {
            // Any exception stops the parse here and is only logged, and construction still
            // succeeds; this includes a NumberFormatException thrown from endElement.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    @Override
    public void startElement(String uri,
            String localName, String qName,
            Attributes attributes) throws SAXException {
        // Cleared on every opening tag, so whitespace between tags never leaks into the next
        // value.
        tagValue = "";
        // Tags are matched on qName, the name as written including any prefix. A repeated
        // dbsettings block starts a fresh config and adds a second list entry.
        if (qName.equals("dbsettings")) {
            dbserverconfig = new DBServerConfig();
            isDBSettingsConfig = true;
        } else if (qName.equals("poolidentifier") && isDBSettingsConfig) {
            isPoolIdentifier = true;
        } else if (qName.equals("dbdriverclass") && isDBSettingsConfig) {
            isDBDriverClassName = true;
        } else if (qName.equals("dbserver") && isDBSettingsConfig) {
            isDBServer = true;
        } else if (qName.equals("dbserverport") && isDBSettingsConfig) {
            isDBServerPort = true;
        } else if (qName.equals("dbname") && isDBSettingsConfig) {
            isDBName = true;
        } else if (qName.equals("dbusername") && isDBSettingsConfig) {
            isDBUsername = true;
        } else if (qName.equals("dbpassword") && isDBSettingsConfig) {
            isDBPassword = true;
        } else if (qName.equals("dbconnectionstring") && isDBSettingsConfig) {
            isDBConnectionString = true;
        } else if (qName.equals("maxpoolsize") && isDBSettingsConfig) {
            isDBConnPoolMaxPoolSize = true;
        } else if (qName.equals("maxwait") && isDBSettingsConfig) {
            isDBConnPoolMaxWait = true;
        }
    }

	@Override
    public void endElement(String uri,
            String localName, String qName) throws SAXException {
        // An empty dbsettings block still adds a DBServerConfig, holding only that class's own
        // defaults.
        if (qName.equals("dbsettings")) {
            dbservers.add(dbserverconfig);
            isDBSettingsConfig = false;
        } else if (qName.equals("poolidentifier") && isDBSettingsConfig) {
            // An empty tag leaves the config's value unset. The text is stored untrimmed, so
            // <dbserver> db1 </dbserver> yields " db1 ".
            if (tagValue.length() > 0) {
                poolIdentifier = tagValue;
                if (dbserverconfig != null) {
                    dbserverconfig.setPoolIdentifier(poolIdentifier);
                }
            }
            isPoolIdentifier = false;
        } else if (qName.equals("dbdriverclass") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbDriverClassName = tagValue;
                if (dbserverconfig != null) {
                    dbserverconfig.setDbDriverClassName(dbDriverClassName);
                }
            }
            isDBDriverClassName = false;
        } else if (qName.equals("dbserver") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbServer = tagValue;
                if (dbserverconfig != null) {
                    dbserverconfig.setDbServer(dbServer);
                }
            }
            isDBServer = false;
        } else if (qName.equals("dbserverport") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbServerPort = tagValue;
                if (dbserverconfig != null) {
                    dbserverconfig.setDbServerPort(dbServerPort);
                }
            }
            isDBServerPort = false;
        } else if (qName.equals("dbname") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbName = tagValue;
                if (dbserverconfig != null) {
                    dbserverconfig.setDbInstance(dbName);
                }
            }
            isDBName = false;
        } else if (qName.equals("dbusername") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbUsername = tagValue;
                dbserverconfig.setDbUsername(dbUsername);
            }
            isDBUsername = false;
        } else if (qName.equals("dbpassword") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbPassword = tagValue;
                dbserverconfig.setDbPassword(dbPassword);
            }
            isDBPassword = false;
        } else if (qName.equals("dbconnectionstring") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbConnectionString = tagValue;
                dbserverconfig.setDbConnectionString(dbConnectionString);
            }
            isDBConnectionString = false;
        } else if (qName.equals("maxpoolsize") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                // Integer.parseInt rejects whitespace and non-digits: "20" gives 20, but " 20"
                // throws NumberFormatException, which ends the parse through loadConfiguration's
                // catch.
                dbConnPoolMaxPoolSize = Integer.parseInt(tagValue);
                dbserverconfig.setMaxPoolSize(dbConnPoolMaxPoolSize);
            }
            isDBConnPoolMaxPoolSize = false;
        } else if (qName.equals("maxwait") && isDBSettingsConfig) {
            if (tagValue.length() > 0) {
                dbConnPoolMaxWait = Integer.parseInt(tagValue);
                dbserverconfig.setMaxWait(dbConnPoolMaxWait);
            }
            isDBConnPoolMaxWait = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Concatenates, because SAX may split one text node across several calls; for example
        // "jdbc:" followed by "x" yields "jdbc:x".
        tagValue = tagValue + new String(ch, start, length);
    }

    @Override
    public List<DBServerConfig> getDBServerConfig() {
        // Returns the live list rather than a copy, so a caller's changes are seen by later
        // callers.
        return dbservers;
    }
}
