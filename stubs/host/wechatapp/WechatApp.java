// Stand-in of the WeChat phone app for running under Robolectric: its content providers and the broadcasts it sends.
package wechatapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.SfWechat;
import com.caltevan.global.floatingmsgproxy.richnotification.CommonMessage;
import com.caltevan.global.floatingmsgproxy.wechat.WechatConstants;
import com.caltevan.global.floatingmsgproxy.wechat.WechatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Answers the queries on WechatConstants' URIs from the state it keeps: listener registration per
 * app id, each sender's unread messages and avatar, decoded voice files and opened chats. Sends
 * ACTION_NOTIFY_MSG for the senders with new messages and ACTION_REFRESH_WXAPP when it restarts.
 */
public class WechatApp extends ContentProvider {
    private static final String ACTION_NOTIFY_MSG = "com.tencent.mm.plugin.openapi.Intent.ACTION_NOTIFY_MSG";
    private static final String ACTION_REFRESH_WXAPP = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";
    private static final String EXTRA_NOTIFY_TYPE = "EXTRA_EXT_OPEN_NOTIFY_TYPE";
    private static final String EXTRA_USER_DATA = "EXTRA_EXT_OPEN_USER_DATA";
    private static final String NOTIFY_TYPE_NEW_MESSAGE = "NEW_MESSAGE";

    private static final String[] AUTHORITIES = {"com.tencent.mm.sdk.comm.provider",
            "com.tencent.mm.plugin.ext.message", "com.tencent.mm.plugin.ext.entry"};
    private static final String[] MESSAGE_COLUMNS = {WechatConstants.COLUMN_MSG_ID,
            WechatConstants.COLUMN_FROM_USER_ID, WechatConstants.COLUMN_FROM_USER_NICK_NAME,
            WechatConstants.COLUMN_CONTENT_TYPE, WechatConstants.COLUMN_CONTENT, WechatConstants.COLUMN_CREATE_TIME};
    private static final String[] VOICE_COLUMNS = {CommonMessage.KEY_VOICE_FILE_PATH, CommonMessage.KEY_PCM_SAMPLE_RATE,
            CommonMessage.KEY_PCM_CHANNEL_CONFIG, CommonMessage.KEY_PCM_AUDIO_FORMAT, CommonMessage.KEY_VOICE_FILE_TYPE};

    private final Set<String> registeredAppIds = new HashSet<>();
    private final List<Integer> registerOps = new ArrayList<>();
    private int failingRegisters;
    private final Map<String, List<Object[]>> unread = new HashMap<>();
    private final Map<String, Integer> newCounts = new LinkedHashMap<>();
    private final Map<String, String> avatars = new HashMap<>();
    private final Map<String, Object[]> decodedVoices = new HashMap<>();
    private final List<String> openedChats = new ArrayList<>();
    private int lastMsgId;

    /** Installs a new WeChat app as the provider of its three authorities. */
    public static WechatApp install() {
        WechatApp app = new WechatApp();
        for (String authority : AUTHORITIES) {
            ShadowContentResolver.registerProviderInternal(authority, app);
        }
        return app;
    }

    /** A message from the sender arrives: it is unread and counts for the next notify broadcast. */
    public void receive(String openId, String nickName, int contentType, String content) {
        unread.computeIfAbsent(openId, k -> new ArrayList<>()).add(new Object[]{String.valueOf(++lastMsgId),
                openId, nickName, contentType, content, System.currentTimeMillis()});
        newCounts.merge(openId, 1, Integer::sum);
    }

    /** Broadcasts ACTION_NOTIFY_MSG listing each sender with new messages since the last one. */
    public void sendNotifyMsg(Context context) {
        ArrayList<String> users = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : newCounts.entrySet()) {
            users.add(entry.getKey() + WechatHelper.USER_DATA_SEPARATOR + entry.getValue());
        }
        newCounts.clear();
        context.sendBroadcast(new Intent(ACTION_NOTIFY_MSG).putExtra(EXTRA_NOTIFY_TYPE, NOTIFY_TYPE_NEW_MESSAGE)
                .putStringArrayListExtra(EXTRA_USER_DATA, users));
    }

    /** WeChat restarts: every listener registration is dropped and ACTION_REFRESH_WXAPP is sent. */
    public void restart(Context context) {
        registeredAppIds.clear();
        context.sendBroadcast(new Intent(ACTION_REFRESH_WXAPP));
    }

    public void setAvatar(String openId, String avatar) {
        avatars.put(openId, avatar);
    }

    /** What decoding the voice file at voicePath gives. */
    public void setDecodedVoice(String voicePath, String decodedPath, int sampleRate, int channelConfig,
            int audioFormat, int voiceType) {
        decodedVoices.put(voicePath, new Object[]{decodedPath, sampleRate, channelConfig, audioFormat, voiceType});
    }

    /** The next count register or unregister requests fail. */
    public void failRegisters(int count) {
        failingRegisters = count;
    }

    /** The op of every register request, in order. */
    public List<Integer> registerOps() {
        return registerOps;
    }

    public boolean isRegistered(String appId) {
        return registeredAppIds.contains(appId);
    }

    /** The open ids whose chats were opened, in order. */
    public List<String> openedChats() {
        return openedChats;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String openId = uri.getQueryParameter(WechatConstants.COLUMN_OPENID);
        switch (uri.getLastPathSegment()) {
            case "registerMsgListener":
                return register(uri.getQueryParameter(WechatConstants.KEY_APP_ID),
                        Integer.parseInt(uri.getQueryParameter(WechatConstants.KEY_REGISTER_OP)));
            case "unReadMsgs":
                MatrixCursor messages = new MatrixCursor(MESSAGE_COLUMNS);
                List<Object[]> rows = unread.getOrDefault(openId, new ArrayList<>());
                int count = Integer.parseInt(uri.getQueryParameter(WechatConstants.GET_MSG_COUNT));
                for (Object[] row : rows.subList(Math.max(0, rows.size() - count), rows.size())) {
                    messages.addRow(row);
                }
                return messages;
            case "getAvatar":
                MatrixCursor avatar = new MatrixCursor(new String[]{WechatConstants.COLUMN_AVATAR});
                if (avatars.containsKey(openId)) {
                    avatar.addRow(new Object[]{avatars.get(openId)});
                }
                return avatar;
            case "decodeVoice":
                MatrixCursor voice = new MatrixCursor(VOICE_COLUMNS);
                Object[] decoded = decodedVoices.get(uri.getQueryParameter(CommonMessage.KEY_VOICE_FILE_PATH));
                if (decoded != null) {
                    voice.addRow(decoded);
                }
                return voice;
            case "to_chatting":
                openedChats.add(openId);
                return null;
            default:
                return null;
        }
    }

    private Cursor register(String appId, int op) {
        registerOps.add(op);
        int result = SfWechat.WECHAT_REG_SUCCESS;
        if (failingRegisters > 0) {
            failingRegisters--;
            result = SfWechat.WECHAT_REG_FAIL;
        } else if (op == WechatConstants.REGISTER_OP_ON) {
            registeredAppIds.add(appId);
        } else {
            registeredAppIds.remove(appId);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{result});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
