/*
 * Reads seven word lists (prepositions, conjunctions, pronouns, interjections, articles, first
 * names, last names) from files into static sets, once, when getInstance first creates the
 * singleton, and exposes them through getters. The constructor is private and performs the load.
 * Any instance obtained from getInstance therefore already has its lists read, or left empty if
 * reading failed.
 */
package net.selvoro.nlp;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.selvoro.util.common.FileIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A singleton class to load and store the Infant Word Lists (IWL) that SelvoRo requires for various
 * NLP operations.
 */
public class IWLLoader {
    private static final Logger logger = LogManager.getLogger(IWLLoader.class);
    private static IWLLoader iwlLoader = null;
    private static final Object singletonLock = new Object();

    private static Set<String> prepositions = new HashSet<>();
    private static Set<String> conjunctions = new HashSet<>();
    private static Set<String> pronouns = new HashSet<>();
    private static Set<String> interjections = new HashSet<>();
    private static Set<String> articles = new HashSet<>();

    private static Set<String> firstNames = new HashSet<>();
    private static Set<String> lastNames = new HashSet<>();

    private IWLLoader() {
        try {
            // A failure here is logged and swallowed. Lists read before the failing file keep
            // their contents and the rest stay empty. The instance is still created, so the load
            // is never retried.
            loadInfantWordLists();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    public static IWLLoader getInstance() {
        // The lock is taken on every call, so concurrent first calls still load the files exactly
        // once.
        synchronized (singletonLock) {
            if (iwlLoader == null) {
                iwlLoader = new IWLLoader();
            }
        }
        return iwlLoader;
    }

    private static void loadInfantWordLists() throws IOException {
        prepositions = FileIO.readTextFileAsSet("models/infant/iwl/prepositions.iwl");
        conjunctions = FileIO.readTextFileAsSet("models/infant/iwl/conjunctions.iwl");
        pronouns = FileIO.readTextFileAsSet("models/infant/iwl/pronouns.iwl");
        interjections = FileIO.readTextFileAsSet("models/infant/iwl/interjections.iwl");
        articles = FileIO.readTextFileAsSet("models/infant/iwl/articles.iwl");
        firstNames = FileIO.readTextFileAsSet("models/infant/iwl/firstnames.iwl");
        lastNames = FileIO.readTextFileAsSet("models/infant/iwl/lastnames.iwl");
    }

    /**
     * Returns the shared static set itself, the same object for every caller.
     */
    public Set<String> getPrepositions() {
        return prepositions;
    }

    public Set<String> getConjunctions() {
        return conjunctions;
    }

    public Set<String> getPronouns() {
        return pronouns;
    }

    public Set<String> getInterjections() {
        return interjections;
    }

    public Set<String> getArticles() {
        return articles;
    }

    public Set<String> getFirstNames() {
        return firstNames;
    }

    public Set<String> getLastNames() {
        return lastNames;
    }
}
