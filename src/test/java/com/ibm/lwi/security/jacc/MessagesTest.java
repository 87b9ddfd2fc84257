/*
 * Checks the message bundle, read through Msg.formatter, against the sources. Every quoted key
 * under src/main/java must resolve to a text that starts with its code. A message must show its
 * arguments. A run of authorize with the package logger at FINER must write the manager-creation
 * message. The logger's level and handler are put back in a finally block, so later tests keep
 * their logging.
 */
package com.ibm.lwi.security.jacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every message key resolves, shows its arguments, and reaches the FINER trace.
 */
public class MessagesTest extends ProviderFixture {

    @Test
    public void everyKeyOfTheSourcesResolves() throws Exception {
        TreeSet<String> keys = new TreeSet<String>();
        // A key is quoted and reads ALR, four digits, one of I, W or E, an underscore, then a
        // word. Group 1 is the code, e.g. ALR0353E in the key used below.
        java.util.regex.Pattern key = java.util.regex.Pattern.compile("\"(ALR\\d{4}[IWE])_\\w+\"");
        // The path is relative, so the test must run from the project root.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = key.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    // ResourceBundle.getString throws for an absent key, which fails the test. A
                    // found text must also begin with its own code.
                    assertTrue(m.group(), Msg.formatter.getString(m.group().replace("\"", "")).startsWith(m.group(1)));
                    // The TreeSet counts a key used in several files once.
                    keys.add(m.group());
                }
            }
        }
        // Adding or removing a distinct key in the sources requires changing this count.
        assertEquals(35, keys.size());
    }

    @Test
    public void messageShowsItsArguments() {
        String text = Msg.formatter.getString(
            "ALR0353E_JaccAuthorizationFragment_create_permission_manager_exception", "shop", "no factory");
        assertTrue(text, text.contains("shop") && text.contains("no factory"));
    }

    @Test
    public void finerTracePrintsTheMessages() {
        Logger logger = Logger.getLogger("com.ibm.lwi.security.jacc");
        Level savedLevel = logger.getLevel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(out, new SimpleFormatter());
        logger.addHandler(handler);
        // The creation message is expected only at FINER, so the level must be lowered before the
        // call.
        logger.setLevel(Level.FINER);
        try {
            fragment.authorize(new WebApp("messages-trace").request("GET", "/", false), "alice", new String[0]);
        } finally {
            logger.setLevel(savedLevel);
            logger.removeHandler(handler);
        }
        // StreamHandler buffers its output, so it is flushed before the stream is read.
        handler.flush();
        // The message names the context ID that the WebApp gave.
        assertTrue(out.toString().contains("ALR0352I: Creating a WebPermissionManager for context messages-trace."));
    }
}
