/*
 * Collects unrelated static helpers: a configure-negotiation state machine driven on an LcpClient,
 * big-endian fixed-point and unsigned readers over ByteBuffer, pinning of layout widgets to their
 * container, launching of ad overlays, and small JSON, equality and thread checks. The negotiation
 * handlers share state held on the LcpClient: its state value, retry counter, current and last
 * ids, options and outgoing queue. Every incoming-unit handler first parses through processUnit.
 * sendConfigureRequest sets the id that later Ack, Nak and Reject replies must match, so a request
 * has to be sent before any reply can be accepted. The class also serves as an EventLogger and
 * SettingsSupplier through its two instance methods.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import analytics.EventLogger;

import client.OverlayListener;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import common.AdLog;
import common.Chain;
import common.Chainable;
import common.DebugFlags;
import common.DebugLogState;
import common.DefaultHandler;
import common.EmptyMarker;
import common.LaunchObserver;
import common.PendingResult;
import common.SharedLock;

import control.LcpClient;
import control.RetryCounter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import lcp.AuthOption;
import lcp.ControlUnit;
import lcp.LcpConfigureAck;
import lcp.LcpConfigureFrame;
import lcp.LcpConfigureNak;
import lcp.LcpConfigureReject;
import lcp.LcpConfigureRequest;
import lcp.LcpOption;
import lcp.MruOption;
import lcp.ProtocolReject;
import lcp.UnknownOption;

import measure.SettingsSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.OverlayConfig;
import overlay.OverlayLauncher;

import platform.PlatformSupport;

import report.ErrorReporter;

import session.InvalidUnitException;
import session.SessionOptions;

import shared.FutureLogger;
import shared.SettingsSupplier;

import support.ConstraintSystem;
import support.Ordinals;

import util.ActivityStarter;
import util.DebugLogUpdater;

import widgets.Anchor;
import widgets.Widget;
import widgets.WidgetContainer;

public class ProtocolHelper
        implements EventLogger, SettingsSupplier {

    public static DependencyHolder dependencies;
    public static final ProtocolHelper INSTANCE = new ProtocolHelper();
    public static boolean[] flags = new boolean[3];
    public static final SharedLock sharedLock = new SharedLock(0);
    public static final EmptyMarker emptyMarker = new EmptyMarker(0);

    public static final DefaultHandler defaultHandler = new DefaultHandler(1);

    public ProtocolHelper(){

    }

    public ProtocolHelper(Context context) {
    }

    // Resolves a widget with dimension behavior 4 directly against the container's edges.
    public static void pinToContainer(WidgetContainer container, ConstraintSystem system, Widget widget) {
        // Both axes start out unresolved at -1, and only an axis pinned below is marked 2, so an
        // axis this method skips stays at -1.
        widget.horizontalResolution = -1;
        widget.verticalResolution = -1;
        // Pins the horizontal axis only when the container's behavior is not 2 and the widget's is
        // 4. For example, container width 300 with margins 10 and 20 gives x 10 and width 270.
        if (container.dimensionBehaviors[0] != 2 && widget.dimensionBehaviors[0] == 4) {
            int left = widget.left.margin;
            int right = container.getWidth() - widget.right.margin;
            Anchor leftAnchor = widget.left;
            leftAnchor.variable = system.createVariable(leftAnchor);
            Anchor rightAnchor = widget.right;
            rightAnchor.variable = system.createVariable(rightAnchor);
            system.addEquality(widget.left.variable, left);
            system.addEquality(widget.right.variable, right);
            widget.horizontalResolution = 2;
            widget.x = left;
            int width = widget.width = right - left;
            int minWidth = widget.minWidth;
            // Only the stored width is raised to minWidth; the right-anchor equality already added
            // to the system keeps the unclamped edge.
            if (width < minWidth) {
                widget.width = minWidth;
            }
        }
        if (container.dimensionBehaviors[1] != 2 && widget.dimensionBehaviors[1] == 4) {
            int top = widget.top.margin;
            int bottom = container.getHeight() - widget.bottom.margin;
            Anchor topAnchor = widget.top;
            topAnchor.variable = system.createVariable(topAnchor);
            Anchor bottomAnchor = widget.bottom;
            bottomAnchor.variable = system.createVariable(bottomAnchor);
            system.addEquality(widget.top.variable, top);
            system.addEquality(widget.bottom.variable, bottom);
            // The baseline gets its own equality only when a baseline distance exists or
            // visibility is 8, placed that distance below the top edge.
            if (widget.baselineDistance > 0 || widget.visibility == 8) {
                Anchor baselineAnchor = widget.baseline;
                baselineAnchor.variable = system.createVariable(baselineAnchor);
                system.addEquality(widget.baseline.variable, widget.baselineDistance + top);
            }
            widget.verticalResolution = 2;
            widget.y = top;
            int height = widget.height = bottom - top;
            int minHeight = widget.minHeight;
            if (height < minHeight) {
                widget.height = minHeight;
            }
        }
    }

    public static final void addSuppressedException(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // The same throwable is never passed on, since a throwable cannot suppress itself.
        if (throwable != exception) {
            PlatformSupport.INSTANCE.addSuppressed(throwable, exception);
        }
    }

    // Reads a signed 2.30 fixed-point value.
    public static double readFixed32Point(ByteBuffer byteBuffer) {
        byte[] arr = new byte[4];
        byteBuffer.get(arr);
        // The four bytes are combined big-endian into a signed int, then scaled by 2^30. Bytes 40
        // 00 00 00 give 1073741824, which is 1.0. The buffer advances by four bytes, and fewer
        // remaining bytes throws BufferUnderflowException.
        return (((arr[0] << 24) & 0xff000000) | ((arr[1] << 16) & 0xff0000) | ((arr[2] << 8) & 0xff00) | (arr[3] & 0xff)) / 1073741824.0;
    }

    public static long readUInt64(ByteBuffer byteBuffer) {
        long high = (long) readUnsignedInt(byteBuffer);
        // The high word lands in the upper 32 bits. When the high word has its top bit set, the
        // shift turns the long negative and the method throws. For example, high 1 gives
        // 4294967296 plus the low word, while high 0x80000000 throws.
        long shifted = (high << 32);
        if (shifted >= 0) {
            return ((long) readUnsignedInt(byteBuffer)) + shifted;
        }
        throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
    }

    public static long readUnsignedInt(ByteBuffer byteBuffer) {
        long value = (long) byteBuffer.getInt();
        // getInt reads four bytes as signed, so a negative result is shifted up by 2^32. For
        // example, -1 becomes 4294967295.
        if (value < 0) {
            return value + 4294967296L;
        }
        return value;
    }

    public static int incrementCode(int i) {
        int i2;
        // Inputs 0 to 8 map to one more than themselves, so 3 gives 4. Every other input,
        // including 9 and negative values, gives 0.
        switch (i) {
            case 0:
                i2 = 1;
                break;
            case 1:
                i2 = 2;
                break;
            case 2:
                i2 = 3;
                break;
            case 3:
                i2 = 4;
                break;
            case 4:
                i2 = 5;
                break;
            case 5:
                i2 = 6;
                break;
            case 6:
                i2 = 7;
                break;
            case 7:
                i2 = 8;
                break;
            case 8:
                i2 = 9;
                break;
            default:
                i2 = 0;
                break;
        }
        return i2;
    }

    public static int mapCode(int i) {
        int i2;
        // Same scheme over a shorter range: 0 to 4 become 1 to 5, and anything else becomes 0.
        switch (i) {
            case 0:
                i2 = 1;
                break;
            case 1:
                i2 = 2;
                break;
            case 2:
                i2 = 3;
                break;
            case 3:
                i2 = 4;
                break;
            case 4:
                i2 = 5;
                break;
            default:
                i2 = 0;
                break;
        }
        return i2;
    }

    public static boolean objectsEqual(Object obj, Object obj2) {
        // Two nulls count as equal through the identity check; a single null on the left gives
        // false without calling equals.
        if (obj == obj2) {
            return true;
        }
        return obj != null && obj.equals(obj2);
    }

    public static final boolean hasFlags(int value, int flags) {
        // True only when every bit of flags is set in value. With flags 0 it is always true, and
        // value 0b0110 with flags 0b0100 gives true.
        return (value & flags) == flags;
    }

    public static final void onConfigureAck(LcpClient fsm) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        if (processUnit(fsm, new LcpConfigureAck())) {
            // Branches on the ordinal of the current state. Ordinal 0 moves to state 2 and ordinal
            // 1 resends and stays in 1. Ordinal 2 moves to state 4, ordinal 3 is a protocol error,
            // and any other ordinal is ignored.
            int ordinal = Ordinals.of(fsm.state);
            if (ordinal != 0) {
                if (ordinal == 1) {
                    sendConfigureRequest(fsm);
                    fsm.state = 1;
                } else if (ordinal == 2) {
                    RetryCounter counter = fsm.counter;
                    // The retry counter is set back to its limit before entering state 4.
                    counter.count = counter.limit;
                    fsm.state = 4;
                } else if (ordinal == 3) {
                    ErrorReporter.notifyError(fsm.bridge, "Received an invalid unit: receiveLcpConfigureAck", null);
                    fsm.abort();
                }
            } else {
                RetryCounter counter = fsm.counter;
                counter.count = counter.limit;
                fsm.state = 2;
            }
        }
    }

    public static final void onConfigureNak(LcpClient fsm) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        LcpConfigureFrame unit = new LcpConfigureNak();
        if (processUnit(fsm, unit)) {
            // A Nak in state 4 is treated as invalid and aborts; any other state adopts the
            // suggestions and asks again.
            if (fsm.state == 4) {
                ErrorReporter.notifyError(fsm.bridge, "Received an invalid unit: receiveLcpConfigureNak", null);
                fsm.abort();
                return;
            }
            MruOption mruOption = unit.getMruOption();
            if (mruOption != null) {
                // The peer's MRU suggestion is handed to the local MRU options before the next
                // request is built.
                fsm.options.mruOptions.applySuggestion(mruOption);
            }
            if (unit.getAuthOption() != null) {
                // An authentication suggestion is not applied; the call only requires
                // fsm.options.authOptions to be non-null, and a null there throws
                // NullPointerException.
                Objects.requireNonNull(fsm.options.authOptions);
            }
            // The new request goes out first. Only state 2 then falls back to 1, and other states
            // keep their value.
            sendConfigureRequest(fsm);
            if (fsm.state == 2) {
                fsm.state = 1;
            }
        }
    }

    public static final void onConfigureReject(LcpClient fsm) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        LcpConfigureFrame unit = new LcpConfigureReject();
        if (processUnit(fsm, unit)) {
            MruOption mruOption = unit.getMruOption();
            if (mruOption != null) {
                SessionOptions options = fsm.options;
                // A local MRU limit below 1500 cannot drop the MRU option, so the session reports
                // the rejection and aborts. Otherwise the option is no longer sent and the MRU
                // falls back to 1500.
                if (options.mruLimit < 1500) {
                    ErrorReporter.notifyRejected(fsm.bridge, options.mruOptions.create());
                    fsm.abort();
                    return;
                }
                options.mruOptions.rejected = true;
                options.mru = 1500;
            }
            // A refused authentication option is left out of later requests too.
            if (unit.getAuthOption() != null) {
                fsm.options.authOptions.rejected = true;
            }
            // Same ordinal branches as an Ack, except every accepted case resends a request.
            // Ordinals 0 and 2 first reset the retry counter, and ordinal 2 keeps its state.
            int ordinal = Ordinals.of(fsm.state);
            if (ordinal != 0) {
                if (ordinal == 1) {
                    sendConfigureRequest(fsm);
                    fsm.state = 1;
                } else if (ordinal == 2) {
                    RetryCounter counter = fsm.counter;
                    counter.count = counter.limit;
                    sendConfigureRequest(fsm);
                } else if (ordinal == 3) {
                    ErrorReporter.notifyError(fsm.bridge, "Received an invalid unit: receiveLcpConfigureReject", null);
                    fsm.abort();
                }
            } else {
                RetryCounter counter = fsm.counter;
                counter.count = counter.limit;
                sendConfigureRequest(fsm);
            }
        }
    }

    public static final void onConfigureRequest(LcpClient fsm) {
        int found;
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        LcpConfigureRequest request = new LcpConfigureRequest();
        if (processUnit(fsm, request)) {
            // A peer request in state 4 is treated as invalid and aborts the session, as the else
            // branch below shows.
            if (fsm.state != 4) {
                Iterator<LcpOption> it = request.options.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        found = 0;
                        break;
                    } else if (it.next() instanceof UnknownOption) {
                        found = 1;
                        break;
                    }
                }
                // Unknown options are rejected before anything else is negotiated.
                if (found != 0) {
                    LcpConfigureReject reject = new LcpConfigureReject();
                    reject.id = request.id;
                    ArrayList<LcpOption> arrayList = new ArrayList<>();
                    Iterator<LcpOption> it2 = request.options.iterator();
                    while (it2.hasNext()) {
                        LcpOption next = it2.next();
                        if (next instanceof UnknownOption) {
                            arrayList.add(next);
                        }
                    }
                    reject.options = arrayList;
                    reject.prepare();
                    fsm.bridge.outgoing.add(reject);
                    // After replying with a Reject, state 3 drops back to 1; other states are
                    // kept.
                    if (fsm.state == 3) {
                        fsm.state = 1;
                        return;
                    }
                    return;
                }
                MruOption mruOption = request.getMruOption();
                // An option the peer did not send counts as accepted, so a request with neither
                // option is acknowledged.
                boolean mruAccepted = mruOption != null ? fsm.options.mruOptions.accepts(mruOption) : true;
                AuthOption authOption = request.getAuthOption();
                boolean authAccepted = authOption != null ? fsm.options.authOptions.accepts(authOption) : true;
                // Builds a Nak that lists only the refused options, each replaced by the local
                // value. For example, an acceptable MRU with a refused auth option yields a Nak
                // carrying just the local auth option.
                if (!mruAccepted || !authAccepted) {
                    if (mruAccepted) {
                        request.setMruOption(null);
                    }
                    if (authAccepted) {
                        request.setAuthOption(null);
                    }
                    if (request.getMruOption() != null) {
                        request.setMruOption(fsm.options.mruOptions.create());
                    }
                    if (request.getAuthOption() != null) {
                        request.setAuthOption(fsm.options.authOptions.create());
                    }
                    LcpConfigureNak nak = new LcpConfigureNak();
                    nak.id = request.id;
                    // The Nak takes the request's own option list, which the setters above have
                    // already edited in place.
                    nak.setOptions(request.options);
                    nak.prepare();
                    fsm.bridge.outgoing.add(nak);
                    if (fsm.state == 3) {
                        fsm.state = 1;
                        return;
                    }
                    return;
                }
                LcpConfigureAck ack = new LcpConfigureAck();
                ack.id = request.id;
                ack.setOptions(request.options);
                ack.prepare();
                fsm.bridge.outgoing.add(ack);
                int ordinal = Ordinals.of(fsm.state);
                // After the Ack, ordinal 0 moves to state 3 and ordinal 1 moves to state 4; any
                // other state is kept.
                fsm.changeState(ordinal != 0 ? ordinal != 1 ? fsm.state : 4 : 3);
                return;
            }
            ErrorReporter.notifyError(fsm.bridge, "Received an invalid unit: receiveLcpConfigureRequest", null);
            fsm.abort();
        }
    }

    public static final void onProtocolReject(LcpClient fsm, short protocol) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        ProtocolReject unit = new ProtocolReject();
        // Only a reject naming the given protocol aborts; rejects of other protocols are parsed
        // and ignored.
        if (processUnit(fsm, unit) && unit.rejectedProtocol == protocol) {
            ErrorReporter.notifyError(fsm.bridge, protocol + " protocol was rejected", null);
            fsm.abort();
        }
    }

    // Parses the received unit; replies must carry the id of the last sent request.
    public static final boolean processUnit(LcpClient fsm, ControlUnit unit) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        try {
            unit.read(fsm.received);
            // The id check applies to replies only, so peer requests and protocol rejects are
            // accepted with any id. A stale reply returns false without aborting.
            if (((unit instanceof LcpConfigureAck) || (unit instanceof LcpConfigureNak) || (unit instanceof LcpConfigureReject)) && unit.id != fsm.currentId) {
                return false;
            }
            return true;
        } catch (InvalidUnitException e) {
            ErrorReporter.notifyParseError(fsm.bridge, unit, e);
            fsm.abort();
            return false;
        }
    }

    public static final void sendConfigureRequest(LcpClient fsm) {
        Intrinsics.checkNotNullParameter(fsm, "<this>");
        // Each request consumes one retry, and once the counter is exhausted the session aborts
        // instead of sending.
        if (fsm.counter.isExhausted()) {
            ErrorReporter.notifyError(fsm.bridge, "The counter was exhausted: sendLcpConfigureRequest", null);
            fsm.abort();
            return;
        }
        fsm.counter.consume();
        // Both ids advance together. For example, lastId 5 gives a request with id 6, and only
        // replies carrying 6 pass processUnit afterwards.
        fsm.currentId = fsm.lastId + 1;
        fsm.lastId = fsm.lastId + 1;
        LcpConfigureRequest request = new LcpConfigureRequest();
        request.id = fsm.currentId;
        // The rejected flags are read from fsm.options, but the option values are built from the
        // bridge's client options.
        if (!fsm.options.mruOptions.rejected) {
            request.setMruOption(fsm.bridge.getClientOptions().mruOptions.create());
        }
        if (!fsm.options.authOptions.rejected) {
            request.setAuthOption(fsm.bridge.getClientOptions().authOptions.create());
        }
        request.prepare();
        fsm.bridge.outgoing.add(request);
        // The timer restarts only after the request is queued, so each send opens a new wait.
        fsm.timer.restart();
    }

    public static final List optStringList(JSONObject jSONObject, String str) throws JSONException {
        // A missing key or a non-array value gives null rather than an empty list.
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        if (optJSONArray == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList(optJSONArray.length());
        for (int i = 0; i < optJSONArray.length(); i++) {
            arrayList.add(optJSONArray.getString(i));
        }
        // The result cannot be modified, and any element getString cannot read raises
        // JSONException.
        return Collections.unmodifiableList(arrayList);
    }

    public static Chainable combine(Chainable first, Chainable second) {
        // Only the first argument is checked for null. The chain keeps both in order, first before
        // second.
        Objects.requireNonNull(first);
        return new Chain(Arrays.asList(first, second));
    }

    // Reads a signed 16.16 fixed-point value.
    public static double readFixed16Point(ByteBuffer byteBuffer) {
        byte[] arr = new byte[4];
        byteBuffer.get(arr);
        // Same big-endian read as the 2.30 reader, but scaled by 2^16. Bytes 00 01 00 00 give
        // 65536, which is 1.0.
        return (((arr[0] << 24) & 0xff000000) | ((arr[1] << 16) & 0xff0000) | ((arr[2] << 8) & 0xff00) | (arr[3] & 0xff)) / 65536.0;
    }

    public static void updateAdDebugLogging(Context context) {
        boolean enabled;
        boolean developerSettings = false;
        // The developer setting is read only when this flag is on; otherwise nothing happens.
        if ((Boolean) DebugFlags.CHECK_DEVELOPER_SETTINGS.get()) {
            try {
                if (Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", 0) != 0) {
                    developerSettings = true;
                }
            } catch (Exception e) {
                AdLog.warn("Fail to determine debug setting.", e);
            }
        }
        if (developerSettings) {
            // The current state is read under the shared lock, and an update starts only when
            // logging is not yet enabled.
            synchronized (DebugLogState.LOCK) {
                enabled = DebugLogState.debugEnabled;
            }
            if (!enabled) {
                PendingResult result = new DebugLogUpdater(context).update();
                AdLog.info("Updating ad debug logging enablement.");
                // The update runs asynchronously; only a failure of the pending result is logged.
                FutureLogger.logOnFailure(result, "AdDebugLogUpdater.updateEnablement");
            }
        }
    }

    public static Object checkProvided(Object obj) {
        // A null value throws NullPointerException with this message; any other value is returned
        // as given.
        Objects.requireNonNull(obj, "Cannot return null from a non-@Nullable @Provides method");
        return obj;
    }

    public static final boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static final void launchOverlay(Context context, AdOverlayInfoParcel adOverlayInfoParcel, boolean callOverlayOpened) {
        // Takes the activity route unless B is 4 and t is null; that combination launches directly
        // below.
        if (adOverlayInfoParcel.B != 4 || adOverlayInfoParcel.t != null) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.google.android.gms.ads.AdActivity");
            intent.putExtra("com.google.android.gms.ads.internal.overlay.useClientJar", adOverlayInfoParcel.D.useClientJar);
            intent.putExtra("shouldCallOnOverlayOpened", callOverlayOpened);
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", adOverlayInfoParcel);
            intent.putExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", bundle);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityStarter.startActivity(context, intent);
            return;
        }
        // The listener and observer are notified, when present, before the launch happens.
        OverlayListener listener = adOverlayInfoParcel.s;
        if (listener != null) {
            listener.notifyOverlay();
        }
        LaunchObserver observer = adOverlayInfoParcel.P;
        if (observer != null) {
            observer.onLaunch();
        }
        Activity activity = adOverlayInfoParcel.u.getActivity();
        OverlayConfig config = adOverlayInfoParcel.r;
        // The Activity is used only when the config prefers it and one exists; otherwise the
        // passed context is used.
        Context launchContext = config != null && config.preferActivity && activity != null ? activity : context;
        OverlayLauncher.launch(launchContext, config, adOverlayInfoParcel.z, config != null ? config.target : null);
    }

    @Override
    public void onAnalyticsEvent(Bundle bundle) {
        // The event bundle is dropped; at most a debug line is written.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    @Override
    public Object createAdSettings() {
        // Each call asks the settings source for a fresh create() result.
        return SettingsSource.INSTANCE.get().create();
    }
}
