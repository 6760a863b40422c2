/*
 * Plays the watch's side of the accessory channel against the real agent: setup opens the settings
 * screen, runs the services it starts and asks the connected agent for a watch socket. Each test
 * then offers a file or feeds JSON into that socket, and checks what the app saved in its reply
 * file, what the gateway server received, or what was handed back to the watch. Cleanup removes
 * the temporary voice file, the app's received copy, the saved reply and every file the watch got.
 */
package com.caltevan.global.floatingmsgproxy.floatingmsgclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltevan.global.floatingmsgproxy.Gateway;
import com.caltevan.global.floatingmsgproxy.Host;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationActivity;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationService;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the watch talks to the phone over the accessory channel of SAServiceProviderImpl. */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelTest {
    /**
     * Folder the received voice files land in; the last test checks that only files under it are
     * sent back.
     */
    private static final String DEST_PATH = "/storage/emulated/legacy/quicktalk";

    @Rule
    public Gateway gateway = new Gateway();

    private SAServiceProviderImpl agent;
    private SASocket socket;
    private File voice;

    @Before
    public void startAndConnect() throws Exception {
        SAFileTransfer.resetWatch();
        voice = File.createTempFile("watch", ".amr");
        // Eight fixed bytes, so every copy made later can be compared byte for byte with this
        // file.
        Files.write(voice.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', 10, 1, 2});
        Robolectric.buildActivity(RichNotificationActivity.class).setup();
        // Runs the services the screen started, which is what creates the agent and connects it.
        Host.runStartedServices();
        agent = SAServiceProviderImpl.agent;
        assertTrue(agent.isConnected());
        socket = agent.requestConnectionFromWatch();
    }

    @After
    public void cleanUp() throws Exception {
        voice.delete();
        if (SATestConnection.mVoicePath != null) {
            new File(SATestConnection.mVoicePath).delete();
        }
        gateway.datas.delete();
        for (File copy : SAFileTransfer.receivedByWatch()) {
            copy.delete();
        }
        SAFileTransfer.watchFolder().delete();
    }

    private void fromWatch(String json) {
        // Delivers the bytes as if the watch had written them on the test channel.
        socket.onReceive(SATestConnection.CHANNEL_ID, json.getBytes());
    }

    @Test
    public void voiceFileOfferedByTheWatchIsReceivedAndItsReplyUploadedAndSent() throws Exception {
        gateway.signIn();
        SAFileTransfer.forListener((SATestConnection) socket).offerFromWatch(voice);
        String received = SATestConnection.mVoicePath;
        assertTrue(received, received.matches(DEST_PATH + "/tmp\\d+\\.amr"));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(received).toPath()));

        // A require_path of 1 with a voice type points at the file just received, as the next
        // assertion shows.
        fromWatch("{\"require_path\":\"1\",\"SenderId\":\"friend-1\",\"MineType\":\"voice\",\"ThreadId\":\"t-1\",\"MessageId\":\"msg-1\"}");
        assertEquals(received, new JSONObject(new String(Files.readAllBytes(gateway.datas.toPath()))).getString("voice_path"));
        // The send runs in a service, so nothing reaches the gateway server until this runs it.
        gateway.runSend();

        JSONObject sent = gateway.server.messages().get(0);
        assertEquals("friend-1", sent.getString("touser"));
        assertEquals("voice", sent.getString("msgtype"));
        // The uploaded media holds the original bytes, so the file went from watch to server
        // unchanged.
        assertArrayEquals(Files.readAllBytes(voice.toPath()), gateway.server.file(sent.getJSONObject("voice").getString("media_id")));
        assertEquals("msg-1", RichNotificationService.mReplyStatus.getReplyId());
        // A result of 0 goes with a completed send in both send tests.
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
    }

    @Test
    public void textReplyFromTheWatchIsSavedAndSentWithItsContent() throws Exception {
        gateway.signIn();
        fromWatch("{\"require_path\":\"1\",\"SenderId\":\"friend-1\",\"MineType\":\"text\",\"ThreadId\":\"t-1\",\"MessageId\":\"msg-2\",\"content\":\"See you\"}");
        assertEquals("See you", new JSONObject(new String(Files.readAllBytes(gateway.datas.toPath()))).getString("content"));
        gateway.runSend();

        JSONObject sent = gateway.server.messages().get(0);
        assertEquals("text", sent.getString("msgtype"));
        assertEquals("See you", sent.getJSONObject("text").getString("content"));
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
    }

    @Test
    public void onlyFilesUnderDestPathAndTextGoBackToTheWatch() throws Exception {
        // No sign-in here: nothing in this test goes to the gateway.
        SAFileTransfer.forListener((SATestConnection) socket).offerFromWatch(voice);
        String received = SATestConnection.mVoicePath;
        File outside = new File(DEST_PATH + "2/secret.amr");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), new byte[] {1});
        try {
            // The .. step leads out of DEST_PATH into a sibling folder.
            fromWatch("{\"require_path\":\"" + DEST_PATH + "/../quicktalk2/secret.amr\"}");
            // The sibling's path begins with DEST_PATH's text, so a plain string prefix check
            // would let it through; the test expects it refused.
            fromWatch("{\"require_path\":\"" + outside + "\"}");
            assertTrue(SAFileTransfer.receivedByWatch().isEmpty());

            fromWatch("{\"require_path\":\"" + received + "\"}");
            assertEquals(new File(received).getName(), SAFileTransfer.receivedByWatch().get(0).getName());
            // Exactly one file went back, so the two refused paths sent nothing later either.
            assertEquals(1, SAFileTransfer.receivedByWatch().size());
        } finally {
            outside.delete();
            outside.getParentFile().delete();
        }

        agent.sendData("new message");
        assertEquals("new message", socket.sentToWatch().get(0).text());
    }
}
