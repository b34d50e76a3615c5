package stubs.engine;

import android.app.Application;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.ChannelInfo;
import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.data.DVRTimerInfo;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.FilterInfo;
import com.sm.SlingGuide.Engine.data.GridProgramInfo;
import com.sm.SlingGuide.Engine.data.ReceiverInfo;
import com.sm.SlingGuide.Engine.data.SatTimerInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystem;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Stand-in for the native guide engine behind SlingGuideEngine, which talks to the guide server
 * and to the recorder. A Robolectric shadow: its static methods run in place of the natives. It
 * answers from the guide data (Guide, stubs/data/guide.json) and from what the app asked before
 * (time bias, HD option, active filter, favourite filters, default receiver, and the recorder's
 * timers, skips and recordings kept in Recorder), the way the app's listeners read answers:
 * handleSGEvents(requestId, 0, responseHandle) or onError(requestId, 14, code, 0), once per request
 * and from inside the request call. Grid chunks (request 4) come in the second argument, and the
 * last call carries a response handle in the third. Handles are positive ints; a grid element
 * handle is its airing's id and stays valid after its chunk is released.
 */
@Implements(SlingGuideEngine.class)
public class ShadowSlingGuideEngine {
	private static final int GUIDE = 14;	// SDKScopeValues.KSE_ScopeGUIDE
	private static final int E_INVALID_PARAM = 5, E_DATA_NOT_AVAILABLE = 11, E_RECEIVER_NOT_CONNECTED = 17,
			E_NOTA_VALID_RECORDING = 19, E_OPERATION_NOT_PERFORMED = 20, E_INVALID_USER = 25;	// SlingGuideErrorCodes
	private static final int RECEIVER_STATUS_CHANGED = 100;

	/** A response: its items, made anew on each read, and the total the request matched. */
	private static class ListResp {
		final List<Supplier<?>> items;
		final int total;

		ListResp(List<Supplier<?>> all, int start, int end) {
			total = all.size();
			if (start < 0) {
				items = all;
			} else {
				items = new ArrayList<Supplier<?>>(all.subList(Math.min(start, total), Math.max(Math.min(start, total), Math.min(end, total))));
			}
		}
	}

	private static class GridChannel {
		Guide.Channel channel;
		List<Guide.Airing> airings;
	}

	private static class Login {
		String ticket, server, resource, message, code;
	}

	private static class TimerRef {
		int timerId;
	}

	private static final Object ACK = new Object(), INIT = new Object();

	private static Guide guide;
	private static Recorder recorder;
	private static final Map<Integer, Object> handles = new HashMap<Integer, Object>();
	private static final Map<Integer, Integer> refs = new HashMap<Integer, Integer>();
	private static int nextHandle = 1;
	private static WeakReference<Application> application;
	private static int hdOption, filterCategory, filterId;
	private static Integer timeBias;
	private static final List<int[]> favourites = new ArrayList<int[]>();
	private static String defaultReceiver;
	private static SGEventsListener pollListener;
	private static Integer polledStatus;
	private static boolean logEnabled;
	private static final List<String> logFields = new ArrayList<String>();
	private static final Set<String> tickets = new HashSet<String>();
	private static final List<Integer> keys = new ArrayList<Integer>();

	/**
	 * Clears the state between tests. Robolectric calls @Resetter methods only of its own shadows,
	 * so load() also calls this when the test's application is a new one. Handle numbers go on
	 * counting, so a finalizer of an earlier test cannot release a handle of this one.
	 */
	@Resetter
	public static synchronized void reset() {
		guide = null;
		recorder = null;
		handles.clear();
		refs.clear();
		hdOption = filterCategory = filterId = 0;
		timeBias = null;
		favourites.clear();
		defaultReceiver = null;
		pollListener = null;
		polledStatus = null;
		logEnabled = false;
		logFields.clear();
		tickets.clear();
		keys.clear();
	}

	/* For tests: what the engine was told, and a receiver state the app cannot set itself. */

	/** The remote keys the engine has sent, in order. */
	public static synchronized List<Integer> sentKeys() {
		return new ArrayList<Integer>(keys);
	}

	/** Makes the receiver of that id the default one; null leaves no default receiver. */
	public static synchronized void setDefaultReceiver(String id) {
		load();
		defaultReceiver = id;
	}

	private static void load() {
		Application app = RuntimeEnvironment.getApplication();
		if (application == null || application.get() != app) {
			reset();
			application = new WeakReference<Application>(app);
		}
		if (guide == null) {
			try {
				guide = new Guide(ShadowSystem.currentTimeMillis());
				recorder = new Recorder(guide);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + Guide.DATA_FILE, e);
			}
			for (int[] f : guide.favourites) {
				favourites.add(f.clone());
			}
			for (Guide.Receiver r : guide.receivers) {
				if (r.isDefault) {
					defaultReceiver = r.id;
				}
			}
		}
	}

	/** Now, in minutes, on the clock that the app's Time.setToNow() reads under Robolectric. */
	private static long now() {
		return Math.floorDiv(ShadowSystem.currentTimeMillis(), 60000L);
	}

	/** Local time minus UTC in minutes: from the bias the app set, else from the default time zone. */
	static int localOffset() {
		return timeBias != null ? -timeBias : TimeZone.getDefault().getOffset(ShadowSystem.currentTimeMillis()) / 60000;
	}

	/* Handles */

	private static int put(Object o, int count) {
		int h = nextHandle++;
		handles.put(h, o);
		refs.put(h, count);
		return h;
	}

	private static void answer(SGEventsListener l, int reqId, Object o) {
		int h = put(o, 1);
		if (l != null) {
			l.handleSGEvents(reqId, 0, h);
		}
	}

	private static void fail(SGEventsListener l, int reqId, int code) {
		if (l != null) {
			l.onError(reqId, GUIDE, code, 0);
		}
	}

	private static Object item(int h, int i) {
		Object o = handles.get(h);
		if (!(o instanceof ListResp)) {
			return null;
		}
		ListResp r = (ListResp) o;
		if (i == -1) {
			i = 0;
		}
		return (i >= 0 && i < r.items.size()) ? r.items.get(i).get() : null;
	}

	/* Releases and references come from finalizers too, on another thread: they touch only the handles. */

	@Implementation
	public static synchronized void JNIAddRef(int handle) {
		Integer n = refs.get(handle);
		if (n != null) {
			refs.put(handle, n + 1);
		}
	}

	@Implementation
	public static synchronized void JNIReleaseRef(int handle) {
		Integer n = refs.get(handle);
		if (n != null && n > 1) {
			refs.put(handle, n - 1);
		} else {
			handles.remove(handle);
			refs.remove(handle);
		}
	}

	@Implementation
	public static synchronized void JNIReleaseResponseInfo(int iHandle) {
		handles.remove(iHandle);
		refs.remove(iHandle);
	}

	@Implementation
	public static synchronized int JNIGetResultCount(int a_iHandle) {
		load();
		Object o = handles.get(a_iHandle);
		return o instanceof ListResp ? ((ListResp) o).total : 0;
	}

	@Implementation
	public static synchronized int JNIGetListCount(int aEventsRequestID) {
		load();
		Object o = handles.get(aEventsRequestID);
		return o instanceof ListResp ? ((ListResp) o).items.size() : 0;
	}

	/* Set-up, logs and analytics */

	@Implementation
	public static synchronized int JNIInitialize(SGEventsListener aEventListener) {
		load();
		return 0;
	}

	@Implementation
	public static synchronized void JNIUninitialize() {
		load();
		pollListener = null;
	}

	@Implementation
	public static synchronized void JNIEnableLog(boolean bEnable) {
		load();
		logEnabled = bEnable;
	}

	@Implementation
	public static synchronized void JNILogField(String aFileName, String aLogData) {
		load();
		logFields.add(aFileName + "=" + aLogData);
	}

	@Implementation
	public static synchronized void JNIResetAnalytics() {
		load();
		logFields.clear();
	}

	@Implementation
	public static synchronized int JNISendAnalyticsData(boolean hasData) {
		load();
		return logFields.size();
	}

	@Implementation
	public static synchronized void JNISetTimeBias(int aBiasInMins) {
		load();
		timeBias = aBiasInMins;
	}

	@Implementation
	public static synchronized int JNISetHDOption(int hasHDChannels) {
		load();
		hdOption = hasHDChannels;
		return 0;
	}

	@Implementation
	public static synchronized int JNISetActiveFilterParams(int aFilterID, int aFilterFlags) {
		load();
		filterCategory = aFilterID;
		filterId = aFilterFlags;
		return 0;
	}

	@Implementation
	public static synchronized void JNICancelRequest(int aSGHandle) {
		// Every request is answered inside its call, so nothing is left to drop.
	}

	/* Login: 36, 37 */

	@Implementation
	public static synchronized int JNISlingGuideLogin(SGEventsListener aEventListener, int aSGHandle, String username,
			String password, String deviceId, boolean userByDevice, String appId, int aMcastPort, int aPollingInterval,
			boolean aReset) {
		load();
		Login login = new Login();
		login.server = dataServer();
		login.resource = password;
		if (deviceId == null || deviceId.length() == 0) {
			login.ticket = "";
			login.message = "No sling token";
			login.code = "8";
		} else {
			login.ticket = "T" + Integer.toHexString(deviceId.hashCode());
			login.message = "";
			login.code = "";
			tickets.add(login.ticket);
		}
		answer(aEventListener, aSGHandle, login);
		return 0;
	}

	/** host:port of the app's config setting: the one server stand-in serves config, login and images. */
	private static String dataServer() {
		try {
			URI uri = new URI(RuntimeEnvironment.getApplication().getString(R.string.config_services_url));
			return uri.getHost() + ":" + (uri.getPort() > 0 ? uri.getPort() : 80);
		} catch (Exception e) {
			return "";
		}
	}

	@Implementation
	public static synchronized int JNIGetLoginDetails(int aSGHandle, StringBuffer aUserName, StringBuffer aPassword,
			StringBuffer aMasterDeviceId, StringBuffer aAppId, StringBuffer aClientDeviceId) {
		load();
		Object o = handles.get(aSGHandle);
		if (!(o instanceof Login)) {
			return -1;
		}
		Login login = (Login) o;
		aUserName.append(login.ticket);
		aPassword.append(login.server);
		aMasterDeviceId.append(login.resource);
		aAppId.append(login.message);
		aClientDeviceId.append(login.code);
		return 0;
	}

	@Implementation
	public static synchronized int JNISlingGuideInitWithTicket(SGEventsListener aEventListener, int aSGHandle,
			String aSGServer, String sessionTicket, String aLocale, int aStbId, int aDCCType) {
		load();
		// The app passes the ticket third, where the declared names say locale.
		if (tickets.contains(aLocale)) {
			answer(aEventListener, aSGHandle, INIT);
		} else {
			fail(aEventListener, aSGHandle, E_INVALID_USER);
		}
		return 0;
	}

	@Implementation
	public static synchronized int JNIProcessInitResponse(int aSGHandle, StringBuffer aRespString) {
		load();
		if (handles.get(aSGHandle) != INIT) {
			return -1;
		}
		aRespString.append(defaultReceiver != null ? defaultReceiver : "");
		return 0;
	}

	@Implementation
	public static synchronized int JNISlingGuideSetGuideDetails(int aSGHandle, int aGuideType, String aGuideName,
			String aGuideData) {
		load();
		timeBias = aSGHandle;	// the app passes the time bias first
		return 0;
	}

	/* Receivers: 2, 3, polling */

	private static Guide.Receiver receiver(String id) {
		for (Guide.Receiver r : guide.receivers) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static int status() {
		Guide.Receiver r = defaultReceiver != null ? receiver(defaultReceiver) : null;
		return r != null ? r.status : 0;
	}

	/** Event 100 to the poller when the default receiver's status is first known or changes. */
	private static void poll() {
		if (pollListener != null && defaultReceiver != null) {
			int s = status();
			if (polledStatus == null || polledStatus != s) {
				polledStatus = s;
				pollListener.handleSGEvents(RECEIVER_STATUS_CHANGED, 0, s);
			}
		}
	}

	@Implementation
	public static synchronized int JNIStartPollingReq(SGEventsListener aEventListener) {
		load();
		pollListener = aEventListener;
		poll();
		return 0;
	}

	@Implementation
	public static synchronized int JNIStopPollingReq() {
		load();
		pollListener = null;
		return 0;
	}

	@Implementation
	public static synchronized ReceiverInfo JNIGetDefaultReceiverInfo() {
		load();
		Guide.Receiver r = defaultReceiver != null ? receiver(defaultReceiver) : null;
		return r != null ? new ReceiverInfo(r.id, r.title, r.displayId, r.status, r.model) : null;
	}

	@Implementation
	public static synchronized int JNIGetReceiverStatus() {
		load();
		return status();
	}

	@Implementation
	public static synchronized int JNIGetReceiverListReq(SGEventsListener aEventListener, int aGuideHandle) {
		load();
		answer(aEventListener, aGuideHandle, ACK);
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetReceiverListCount() {
		load();
		return guide.receivers.size();
	}

	@Implementation
	public static synchronized ReceiverInfo JNIGetReceiverListDetails(int aIndex) {
		load();
		if (aIndex < 0 || aIndex >= guide.receivers.size()) {
			return null;
		}
		Guide.Receiver r = guide.receivers.get(aIndex);
		return new ReceiverInfo(r.id, r.title, r.displayId, r.status, r.model);
	}

	@Implementation
	public static synchronized int JNISetDefaultReceiver(SGEventsListener aEventListener, int aSGHandle, int aReceiverId,
			int aForceLocal, byte[] resumeContext) {
		load();
		// The app passes the receiver list handle (released already when the list was shown again),
		// the request id, the row and the receiver's id.
		if (resumeContext == null || receiver(new String(resumeContext)) == null) {
			return -1;
		}
		defaultReceiver = new String(resumeContext);
		poll();
		answer(aEventListener, aReceiverId, ACK);
		return 0;
	}

	/* Filters: 6, 28, 27 */

	private static boolean isFavourite(int category, int id) {
		for (int[] f : favourites) {
			if (f[0] == category && f[1] == id) {
				return true;
			}
		}
		return false;
	}

	private static Supplier<?> filterInfo(final Guide.Filter f, final boolean selected) {
		return () -> new FilterInfo(f.category, f.id, f.title, selected);
	}

	@Implementation
	public static synchronized int JNIGetFilterListReq(SGEventsListener aEventListener, int a_iHandle) {
		load();
		List<Supplier<?>> list = new ArrayList<Supplier<?>>();
		list.add(filterInfo(guide.filter(0, 0), false));
		for (int[] fav : favourites) {
			Guide.Filter f = guide.filter(fav[0], fav[1]);
			if (f != null) {
				list.add(filterInfo(f, false));
			}
		}
		answer(aEventListener, a_iHandle, new ListResp(list, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetFiltersMasterListReq(SGEventsListener aEventListener, int a_iHandle, int a_iFilterFlags) {
		load();
		List<Supplier<?>> list = new ArrayList<Supplier<?>>();
		for (Guide.Filter f : guide.filters) {
			if (f.tab >= 0 && f.tab == a_iFilterFlags) {
				list.add(filterInfo(f, isFavourite(f.category, f.id)));
			}
		}
		answer(aEventListener, a_iHandle, new ListResp(list, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized int JNIUpdateFiltersMasterListReq(SGEventsListener aEventListener, int a_iHandle,
			int[] a_piIdsToAdd, int[] a_piIdsToRemove, int a_nFiltersCount) {
		// The app sends the whole new set: categories first, ids second; (0,0) alone is an empty set.
		load();
		if (a_piIdsToAdd == null || a_piIdsToRemove == null || a_nFiltersCount > Math.min(a_piIdsToAdd.length, a_piIdsToRemove.length)) {
			fail(aEventListener, a_iHandle, E_INVALID_PARAM);
			return 0;
		}
		favourites.clear();
		for (int i = 0; i < a_nFiltersCount; i++) {
			if ((a_piIdsToAdd[i] != 0 || a_piIdsToRemove[i] != 0) && guide.filter(a_piIdsToAdd[i], a_piIdsToRemove[i]) != null) {
				favourites.add(new int[] {a_piIdsToAdd[i], a_piIdsToRemove[i]});
			}
		}
		answer(aEventListener, a_iHandle, ACK);
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetFilterListCount(int aFiltersListHandle) {
		load();
		return JNIGetListCount(aFiltersListHandle);
	}

	@Implementation
	public static synchronized FilterInfo JNIGetFilterListDetails(int aFiltersListHandle, int aFilterIndex, boolean aMarkFiltersAsRead) {
		load();
		Object o = item(aFiltersListHandle, aFilterIndex);
		return o instanceof FilterInfo ? (FilterInfo) o : null;
	}

	/* Grid: 4 */

	@Implementation
	public static synchronized int JNIGetGridDataReq(SGEventsListener aEventListener, int aHandle, byte[] aStartTimeBlockInMins,
			int aTimeSpanInSecs, int aFlags, int aNow, String aExtendedFilterInfo) {
		// The app passes the start as UTC "yyyy-MM-dd HH:mm:ss", the span in minutes, the channel count
		// (negative: the channels before the start channel, nearest first), the chunk size and the
		// start channel number ("0": the first channel).
		load();
		long from;
		int startChannel;
		try {
			from = Guide.parseUtc(new String(aStartTimeBlockInMins));
			startChannel = Integer.parseInt(aExtendedFilterInfo.trim());
		} catch (Exception e) {
			fail(aEventListener, aHandle, E_INVALID_PARAM);
			return 0;
		}
		long to = from + aTimeSpanInSecs;
		List<Guide.Channel> chs = byNumber(aFlags < 0);
		List<GridChannel> rows = new ArrayList<GridChannel>();
		for (Guide.Channel ch : chs) {
			if (rows.size() >= Math.abs((long) aFlags)) {
				break;
			}
			if (startChannel != 0 && (aFlags > 0 ? ch.id() < startChannel : ch.id() >= startChannel)) {
				continue;
			}
			if (hdOption == 1 && !ch.hd) {
				continue;
			}
			GridChannel row = new GridChannel();
			row.channel = ch;
			row.airings = guide.airings(ch, Math.max(from, guide.guideStart), Math.min(to, guide.guideEnd));
			if (filterCategory != 0 || filterId != 0) {
				boolean any = false;
				for (Guide.Airing a : row.airings) {
					any |= guide.passes(a, hdOption, filterCategory, filterId);
				}
				if (!any) {
					continue;
				}
			}
			rows.add(row);
		}
		int chunkSize = aNow > 0 ? aNow : 50;
		int request = put(ACK, 1);
		// An empty result is one empty chunk, which the grid reads as "nothing to show".
		for (int i = 0; i == 0 || i < rows.size(); i += chunkSize) {
			List<Supplier<?>> chunk = new ArrayList<Supplier<?>>();
			for (final GridChannel row : rows.subList(i, Math.min(i + chunkSize, rows.size()))) {
				final int channelHandle = put(row, 0);
				chunk.add(() -> new ChannelInfo(channelHandle, row.channel.name, row.channel.number, row.airings.size(), row.channel.hd));
			}
			boolean last = i + chunkSize >= rows.size();
			aEventListener.handleSGEvents(aHandle, put(new ListResp(chunk, -1, -1), 1), last ? request : 0);
		}
		return 0;
	}

	private static List<Guide.Channel> byNumber(boolean descending) {
		List<Guide.Channel> chs = new ArrayList<Guide.Channel>(guide.channels);
		Collections.sort(chs, new Comparator<Guide.Channel>() {
			public int compare(Guide.Channel a, Guide.Channel b) {
				return a.id() - b.id();
			}
		});
		if (descending) {
			Collections.reverse(chs);
		}
		return chs;
	}

	@Implementation
	public static synchronized int JNIGetChannelCount(int a_iHandle) {
		load();
		return JNIGetListCount(a_iHandle);
	}

	@Implementation
	public static synchronized ChannelInfo JNIGetGridChannelInfo(int aGridReqHandle, int aStartChannelIndex, boolean aMarkChannelsAsRead) {
		load();
		Object o = item(aGridReqHandle, aStartChannelIndex);
		return o instanceof ChannelInfo ? (ChannelInfo) o : null;
	}

	@Implementation
	public static synchronized GridProgramInfo JNIGetGridProgramInfo(int aGridReqHandle, int aProgramIndex) {
		load();
		Object o = handles.get(aGridReqHandle);
		if (!(o instanceof GridChannel) || aProgramIndex < 0 || aProgramIndex >= ((GridChannel) o).airings.size()) {
			return null;
		}
		Guide.Airing a = ((GridChannel) o).airings.get(aProgramIndex);
		return new GridProgramInfo(guide.id(a), a.program().title, String.valueOf(a.start * 60), String.valueOf(a.end() * 60),
				a.isNew(), a.hd());
	}

	/* Program lists: 5, 12, 15, 24, 25, 34, 32 */

	/** Whether an airing falls in a schedule code's time: 1 now, 2 the rest of today, 3 later, 6 any time to come. */
	private static boolean inWindow(Guide.Airing a, int code, long now) {
		switch (code) {
		case 1:
			return a.start <= now && a.end() > now;
		case 2:
			long local = now + localOffset();
			return a.end() > now && a.start < (Math.floorDiv(local, 1440L) + 1) * 1440L - localOffset();
		case 3:
			return a.start > now;
		case 6:
			return a.end() > now;
		default:
			return false;
		}
	}

	/** Airings in a schedule code's time that pass the HD option and the active filter, by time and channel. */
	private static List<Guide.Airing> guideAirings(int code, long now) {
		List<Guide.Airing> list = new ArrayList<Guide.Airing>();
		if (code == 0) {
			return list;
		}
		for (Guide.Channel ch : byNumber(false)) {
			for (Guide.Airing a : guide.airings(ch, now, guide.guideEnd)) {
				if (inWindow(a, code, now) && guide.passes(a, hdOption, filterCategory, filterId)) {
					list.add(a);
				}
			}
		}
		Collections.sort(list, new Comparator<Guide.Airing>() {
			public int compare(Guide.Airing a, Guide.Airing b) {
				return a.start != b.start ? Long.signum(a.start - b.start) : a.channel.id() - b.channel.id();
			}
		});
		return list;
	}

	/**
	 * Recordings, newest first, that pass the HD option and the active filter; listed with the DVR
	 * flag for schedule codes 0 (on DVR only) and 6 (any time). Other codes show only whether an
	 * airing records.
	 */
	private static List<Recorder.Recording> recordings(int code, boolean includeDVR, long now) {
		List<Recorder.Recording> list = new ArrayList<Recorder.Recording>();
		if (!includeDVR || (code != 0 && code != 6)) {
			return list;
		}
		recorder.events(now);
		for (Recorder.Recording r : recorder.recordings) {
			if (guide.passes(r.airing, hdOption, filterCategory, filterId)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Recorder.Recording>() {
			public int compare(Recorder.Recording a, Recorder.Recording b) {
				return a.airing.start != b.airing.start ? Long.signum(b.airing.start - a.airing.start) : b.dvrId - a.dvrId;
			}
		});
		return list;
	}

	private static boolean titleHas(Guide.Airing a, String text) {
		return text == null || a.program().title.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
	}

	private static Supplier<?> live(final Guide.Airing a, final int numEpisodes, final Set<Integer> recordingIds) {
		final boolean isRecording = recordingIds.contains(guide.id(a));
		final int offset = localOffset();
		return () -> guide.details(a, offset, false, isRecording, 0, numEpisodes, 0);
	}

	private static Supplier<?> recorded(final Recorder.Recording r, final int numEpisodes, long now) {
		final boolean inProgress = r.airing.end() > now;
		final int offset = localOffset();
		return () -> guide.details(r.airing, offset, true, inProgress, Math.max(0, r.airing.duration() - r.watched), numEpisodes, r.dvrId);
	}

	/**
	 * The program lists 12, 15 and 24: one entry per program, its first airing with the number of
	 * its episodes in the code's time, then one per recorded program, its newest recording with the
	 * number of recordings; by title for sort 1.
	 */
	private static List<Supplier<?>> programList(int code, boolean includeDVR, int sort, String text, long now) {
		Set<Integer> recordingIds = recorder.recordingIds(now);
		final Map<Supplier<?>, String> titles = new HashMap<Supplier<?>, String>();
		Map<Integer, List<Guide.Airing>> groups = new LinkedHashMap<Integer, List<Guide.Airing>>();
		for (Guide.Airing a : guideAirings(code, now)) {
			if (titleHas(a, text)) {
				if (!groups.containsKey(a.program().programId)) {
					groups.put(a.program().programId, new ArrayList<Guide.Airing>());
				}
				groups.get(a.program().programId).add(a);
			}
		}
		List<Supplier<?>> list = new ArrayList<Supplier<?>>();
		for (List<Guide.Airing> group : groups.values()) {
			Set<Integer> episodes = new HashSet<Integer>();
			for (Guide.Airing a : group) {
				episodes.add(a.episodeId());
			}
			Supplier<?> s = live(group.get(0), episodes.size(), recordingIds);
			titles.put(s, group.get(0).program().title);
			list.add(s);
		}
		Map<Integer, List<Recorder.Recording>> recGroups = new LinkedHashMap<Integer, List<Recorder.Recording>>();
		for (Recorder.Recording r : recordings(code, includeDVR, now)) {
			if (titleHas(r.airing, text)) {
				if (!recGroups.containsKey(r.airing.program().programId)) {
					recGroups.put(r.airing.program().programId, new ArrayList<Recorder.Recording>());
				}
				recGroups.get(r.airing.program().programId).add(r);
			}
		}
		for (List<Recorder.Recording> group : recGroups.values()) {
			Supplier<?> s = recorded(group.get(0), group.size(), now);
			titles.put(s, group.get(0).airing.program().title);
			list.add(s);
		}
		if (sort == 1) {
			Collections.sort(list, new Comparator<Supplier<?>>() {
				public int compare(Supplier<?> a, Supplier<?> b) {
					return titles.get(a).compareToIgnoreCase(titles.get(b));
				}
			});
		}
		return list;
	}

	@Implementation
	public static synchronized int JNIGetProgramsReq(SGEventsListener aEventListener, int aProgEventAttr, int aNumOfEvents,
			int aStartChannelIndex, int aIncludeChannelLogo, int aIncludeSeriesInfo, int aStartSinceTime, int aTimeSpanInSecs,
			String channelID) {
		// The app passes the request id first, then the schedule code, the DVR flag, the sort, the
		// total flag, the page's start and end, and the search text.
		load();
		List<Supplier<?>> all = programList(aNumOfEvents, aStartChannelIndex == 1, aIncludeChannelLogo, channelID, now());
		answer(aEventListener, aProgEventAttr, new ListResp(all, aStartSinceTime, aTimeSpanInSecs));
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetEpisodesListReq(SGEventsListener a_pListener, int a_iHandle, int a_iSeasonId,
			int a_iSeriesID, int a_iStartTime, int a_iEndTime, int a_iStatusFlag, int a_iStartPos, int a_iCount) {
		// Program id, schedule code, DVR flag, -1, total flag, page start and end: the program's
		// episodes in the code's time (the first airing of each), then its recordings.
		load();
		long now = now();
		Set<Integer> recordingIds = recorder.recordingIds(now);
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		Set<Integer> episodes = new HashSet<Integer>();
		for (Guide.Airing a : guideAirings(a_iSeriesID, now)) {
			if (a.program().programId == a_iSeasonId && episodes.add(a.episodeId())) {
				all.add(live(a, 1, recordingIds));
			}
		}
		for (Recorder.Recording r : recordings(a_iSeriesID, a_iStartTime == 1, now)) {
			if (r.airing.program().programId == a_iSeasonId) {
				all.add(recorded(r, 1, now));
			}
		}
		answer(a_pListener, a_iHandle, new ListResp(all, a_iStartPos, a_iCount));
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetProgramShowingReq(SGEventsListener aEventListener, int a_iHandle, int a_iSeriesId,
			int a_iEpisodeId, int a_stratTime, int a_endTime, int a_iSeriesFlag) {
		// Program id, episode id, air date, schedule code: the airings of that episode from the
		// code's time on, in time order, so the one the list showed comes first.
		load();
		long now = now();
		Set<Integer> recordingIds = recorder.recordingIds(now);
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		for (Guide.Airing a : guideAirings(a_endTime == 3 ? 3 : 6, now)) {
			if (a.program().programId == a_iSeriesId && a.episodeId() == a_iEpisodeId) {
				all.add(live(a, 1, recordingIds));
			}
		}
		answer(aEventListener, a_iHandle, new ListResp(all, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetProgramDetailsReq(int aEventId, SGEventsListener aEventListener, int a_iListID) {
		// The grid element handle (the airing's id) first, the request id last.
		load();
		Guide.Airing a = guide.airing(aEventId);
		if (a == null) {
			fail(aEventListener, a_iListID, E_DATA_NOT_AVAILABLE);
			return 0;
		}
		List<Supplier<?>> one = new ArrayList<Supplier<?>>();
		one.add(live(a, 1, recorder.recordingIds(now())));
		answer(aEventListener, a_iListID, new ListResp(one, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized DetailedProgramInfo JNIGetProgramDetails(int a_iListID, int a_iProgramIndex) {
		load();
		Object o = item(a_iListID, a_iProgramIndex);
		return o instanceof DetailedProgramInfo ? (DetailedProgramInfo) o : null;
	}

	@Implementation
	public static synchronized int JNIGetRecordProgramlistReq(SGEventsListener aEventListener, int a_iHandle, int a_iFlags,
			int a_iStartIndex, int a_iNumProgs) {
		// Program id, episode id, air date: the channels that carry the program, each as its next
		// airing with the number of airings to come there.
		load();
		long now = now();
		Set<Integer> recordingIds = recorder.recordingIds(now);
		Map<Guide.Channel, List<Guide.Airing>> byChannel = new LinkedHashMap<Guide.Channel, List<Guide.Airing>>();
		for (Guide.Channel ch : byNumber(false)) {
			for (Guide.Airing a : guide.airings(ch, now, guide.guideEnd)) {
				if (a.program().programId == a_iFlags && guide.passes(a, hdOption, filterCategory, filterId)) {
					if (!byChannel.containsKey(ch)) {
						byChannel.put(ch, new ArrayList<Guide.Airing>());
					}
					byChannel.get(ch).add(a);
				}
			}
		}
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		for (List<Guide.Airing> airings : byChannel.values()) {
			all.add(live(airings.get(0), airings.size(), recordingIds));
		}
		answer(aEventListener, a_iHandle, new ListResp(all, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized DetailedProgramInfo JNIGetRecordProgramlist(int a_iHandle, int iProgramIndex) {
		load();
		return JNIGetProgramDetails(a_iHandle, iProgramIndex);
	}

	/* Watch and remote: 14, 33 */

	@Implementation
	public static synchronized int JNIWatchProgramReq(SGEventsListener eventListener, int a_iHandle, int a_iProgramId,
			String a_szIP, int a_iMode, boolean a_iZcAvailable, boolean a_iPcAvailable) {
		// Channel id, or DVR id when the DVR flag (a_iZcAvailable) is set; the last flag is resume.
		load();
		if (status() != 2) {
			fail(eventListener, a_iHandle, E_RECEIVER_NOT_CONNECTED);
		} else if (a_iZcAvailable ? recorder.recordingByDvrId(a_iProgramId) == null : guide.channelById(a_iProgramId) == null) {
			fail(eventListener, a_iHandle, a_iZcAvailable ? E_NOTA_VALID_RECORDING : E_DATA_NOT_AVAILABLE);
		} else {
			answer(eventListener, a_iHandle, ACK);
		}
		return 0;
	}

	@Implementation
	public static synchronized int JNISendKey(SGEventsListener eventListener, int a_iHandle, int a_iKeyCode) {
		load();
		if (status() != 2) {
			fail(eventListener, a_iHandle, E_RECEIVER_NOT_CONNECTED);
		} else {
			keys.add(a_iKeyCode);
			answer(eventListener, a_iHandle, ACK);
		}
		return 0;
	}

	/* Recording: 17, 31, 16 */

	@Implementation
	public static synchronized int JNIRecordEpisodeReq(SGEventsListener eventListener, int a_iHandle, int a_iSeriesId,
			int a_iEpisodeId, int a_iSeriesFlag, String a_strTimerName) {
		// Channel id, the airing's unique schedule id, the frequency (0 one time, 5 all, 6 new episodes).
		load();
		long now = now();
		Guide.Airing a = guide.airing(a_iEpisodeId);
		boolean offline = status() != 2;
		if (a == null || a.channel.id() != a_iSeriesId || a.end() <= now) {
			fail(eventListener, a_iHandle, E_DATA_NOT_AVAILABLE);
			return 0;
		}
		if (offline && recorder.offlineUsed(now) >= recorder.offlineTimers) {
			fail(eventListener, a_iHandle, E_OPERATION_NOT_PERFORMED);
			return 0;
		}
		int id = guide.id(a);
		boolean scheduled = false;
		for (Recorder.Event e : recorder.events(now)) {
			scheduled |= guide.id(e.airing) == id;
		}
		if (a_iSeriesFlag != 0 || !scheduled) {
			recorder.addTimer(a, a_iSeriesFlag, 1);
		}
		recorder.skipped.remove(id);
		if (recorder.started.contains(id) && recorder.recording(id) == null) {
			recorder.started.remove(id);
		}
		if (offline) {
			recorder.offlineRecords.add(now);
		}
		recorder.events(now);
		answer(eventListener, a_iHandle, ACK);
		return 0;
	}

	@Implementation
	public static synchronized int JNIGetSatTimerStatusReq(SGEventsListener aEventListener, int a_iHandle) {
		load();
		final int used = recorder.offlineUsed(now());
		final int max = recorder.offlineTimers, hours = recorder.offlineHours;
		List<Supplier<?>> one = new ArrayList<Supplier<?>>();
		one.add(() -> new SatTimerInfo(max, Math.max(0, max - used), used, hours));
		answer(aEventListener, a_iHandle, new ListResp(one, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized SatTimerInfo JNIGetSatTimerStatus(int a_iHandle) {
		load();
		Object o = item(a_iHandle, 0);
		return o instanceof SatTimerInfo ? (SatTimerInfo) o : null;
	}

	@Implementation
	public static synchronized int JNIDeleteProgramReq(SGEventsListener aEventListener, int aTimerRequestHandle, int aTimerID) {
		// The request id, then the recording's DVR id.
		load();
		recorder.events(now());
		Recorder.Recording r = recorder.recordingByDvrId(aTimerID);
		if (r == null) {
			fail(aEventListener, aTimerRequestHandle, E_NOTA_VALID_RECORDING);
		} else {
			recorder.recordings.remove(r);
			answer(aEventListener, aTimerRequestHandle, ACK);
		}
		return 0;
	}

	/* DVR events: 7, 9, 10, 23, 11, 21, 26 */

	@Implementation
	public static synchronized int JNIGetDVREventsReq(SGEventsListener eventListener, int a_iHandle, int a_iStartTime,
			int a_iEndTime, int a_iStartPos, int a_iCount, int a_iAttr, byte[] a_pFilter, int a_iSortOrder) {
		// Request id, category (0 scheduled, 1 skipped, 2 conflicts), sort (1 title, else time), total
		// flag, page start and end; for 23 the time and duration of a conflict follow.
		load();
		long now = now();
		long from = 0, to = 0;
		if (a_pFilter != null) {
			try {
				from = Guide.parseUtc(new String(a_pFilter).replace("Z", ""));
				to = from + a_iSortOrder;
			} catch (Exception e) {
				fail(eventListener, a_iHandle, E_INVALID_PARAM);
				return 0;
			}
		}
		List<Recorder.Event> list = new ArrayList<Recorder.Event>();
		for (Recorder.Event e : recorder.events(now)) {
			Guide.Airing a = e.airing;
			if (a_pFilter != null) {
				if (!e.skipped && e.tuner >= 0 && a.start < to && a.end() > from) {
					list.add(e);
				}
			} else if (a.start > now && (hdOption != 1 || a.channel.hd)
					&& (a_iStartTime == 1 ? e.skipped : !e.skipped && (a_iStartTime != 2 || e.tuner < 0))) {
				list.add(e);
			}
		}
		if (a_pFilter == null && a_iEndTime == 1) {
			Collections.sort(list, new Comparator<Recorder.Event>() {
				public int compare(Recorder.Event x, Recorder.Event y) {
					return x.airing.program().title.compareToIgnoreCase(y.airing.program().title);
				}
			});
		}
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		for (final Recorder.Event e : list) {
			all.add(() -> guide.event(e.airing, e.tuner, e.skipped ? Recorder.SKIPPED_BY_USER : 0));
		}
		answer(eventListener, a_iHandle, new ListResp(all, a_pFilter != null ? -1 : a_iCount, a_iAttr));
		return 0;
	}

	@Implementation
	public static synchronized DVREventsInfo JNIGetDVREventsDetails(int aEventsRequestID, int aIndex) {
		load();
		Object o = item(aEventsRequestID, aIndex);
		return o instanceof DVREventsInfo ? (DVREventsInfo) o : null;
	}

	@Implementation
	public static synchronized int JNIDeleteDVREventsReq(SGEventsListener aEventListener, int aEventsRequestID, int aEventID,
			int aSequenceValue) {
		// Skips one scheduled event: the request id (11 or 26), then the event id.
		load();
		long now = now();
		for (Recorder.Event e : recorder.events(now)) {
			if (guide.id(e.airing) == aEventID && !e.skipped && e.airing.start > now) {
				recorder.skipped.add(aEventID);
				answer(aEventListener, aEventsRequestID, ACK);
				return 0;
			}
		}
		fail(aEventListener, aEventsRequestID, E_DATA_NOT_AVAILABLE);
		return 0;
	}

	@Implementation
	public static synchronized int JNIDeleteInScheduleRangeReq(SGEventsListener eventListener, int a_iHandle, int a_iSeriesID,
			byte[] a_pDateType, int a_iNoOfEpisodes, int a_iNoOfDays) {
		// Skips the events of one tuner (last) in a window: its start time and its duration in minutes.
		load();
		long now = now();
		long from;
		try {
			from = Guide.parseUtc(new String(a_pDateType).replace("Z", ""));
		} catch (Exception e) {
			fail(eventListener, a_iHandle, E_INVALID_PARAM);
			return 0;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (Recorder.Event e : recorder.events(now)) {
			if (!e.skipped && e.tuner == a_iNoOfDays && e.airing.start > now && e.airing.start < from + a_iNoOfEpisodes && e.airing.end() > from) {
				ids.add(guide.id(e.airing));
			}
		}
		if (ids.isEmpty()) {
			fail(eventListener, a_iHandle, E_DATA_NOT_AVAILABLE);
		} else {
			recorder.skipped.addAll(ids);
			answer(eventListener, a_iHandle, ACK);
		}
		return 0;
	}

	@Implementation
	public static synchronized int JNIRestoreTimerReq(SGEventsListener eventListener, int handle, int a_iTimerRestoreID) {
		load();
		if (recorder.skipped.remove(a_iTimerRestoreID)) {
			answer(eventListener, handle, ACK);
		} else {
			fail(eventListener, handle, E_DATA_NOT_AVAILABLE);
		}
		return 0;
	}

	/* Timers: 8, 18, 20, 22, 19 */

	@Implementation
	public static synchronized int JNIGetTimersReq(SGEventsListener eventListener, int a_iHandle, int a_iSeriesId,
			int a_iEpisodeId, int a_iSeriesFlag, int a_iStatusFlag) {
		// Request id, sort (0 priority, 1 title, 2 next event), total flag, page start and end.
		load();
		long now = now();
		final Map<Recorder.Timer, int[]> counts = new HashMap<Recorder.Timer, int[]>();	// scheduled, skipped, next start
		for (Recorder.Timer t : recorder.timers) {
			counts.put(t, new int[] {0, 0, Integer.MAX_VALUE});
		}
		for (Recorder.Event e : recorder.events(now)) {
			if (e.airing.start > now) {
				int[] c = counts.get(e.timer);
				c[e.skipped ? 1 : 0]++;
				c[2] = (int) Math.min(c[2], e.airing.start - guide.anchor);
			}
		}
		List<Recorder.Timer> list = new ArrayList<Recorder.Timer>();
		for (Recorder.Timer t : recorder.timers) {
			if (hdOption != 1 || t.channel == null || t.channel.hd) {
				list.add(t);
			}
		}
		final int sort = a_iSeriesId;
		Collections.sort(list, new Comparator<Recorder.Timer>() {
			public int compare(Recorder.Timer a, Recorder.Timer b) {
				if (sort == 1) {
					return a.name.compareToIgnoreCase(b.name);
				}
				return sort == 2 ? Integer.compare(counts.get(a)[2], counts.get(b)[2]) : a.priority - b.priority;
			}
		});
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		for (final Recorder.Timer t : list) {
			final int[] c = counts.get(t);
			all.add(() -> new DVRTimerInfo(t.id, t.name, t.channel != null ? t.channel.name : "", t.logo, t.upid, t.type, c[0], c[1], t.hd, t.isNew));
		}
		answer(eventListener, a_iHandle, new ListResp(all, a_iSeriesFlag, a_iStatusFlag));
		return 0;
	}

	@Implementation
	public static synchronized DVRTimerInfo JNIGetTimerInfo(int a_iHandle, int a_iTimerInfoListID) {
		load();
		Object o = item(a_iHandle, a_iTimerInfoListID);
		return o instanceof DVRTimerInfo ? (DVRTimerInfo) o : null;
	}

	@Implementation
	public static synchronized int JNIGetTimersDetailsReq(SGEventsListener eventListener, int a_iHandle, int a_iTimerInfoListID) {
		load();
		if (recorder.timer(a_iTimerInfoListID) == null) {
			fail(eventListener, a_iHandle, E_DATA_NOT_AVAILABLE);
		} else {
			TimerRef ref = new TimerRef();
			ref.timerId = a_iTimerInfoListID;
			answer(eventListener, a_iHandle, ref);
		}
		return 0;
	}

	@Implementation
	public static synchronized DVRTimerInfo JNIGetTimerDetails(int getTimerList) {
		load();
		Object o = handles.get(getTimerList);
		Recorder.Timer t = o instanceof TimerRef ? recorder.timer(((TimerRef) o).timerId) : null;
		return t == null ? null : new DVRTimerInfo(t.id, t.name, t.logo, t.upid, t.type, t.priority, t.early, t.late, t.max, t.frequency);
	}

	@Implementation
	public static synchronized int JNIGetTimerPrioritiesReq(SGEventsListener aEventListener, int iGuideHandle) {
		load();
		List<Supplier<?>> all = new ArrayList<Supplier<?>>();
		for (final Recorder.Timer t : recorder.timers) {
			final String name = t.name;
			all.add(() -> name);
		}
		answer(aEventListener, iGuideHandle, new ListResp(all, -1, -1));
		return 0;
	}

	@Implementation
	public static synchronized String JNIGetTimerPriorityDetails(int aRequestHandle, int aPriorityIndex) {
		load();
		Object o = item(aRequestHandle, aPriorityIndex);
		return o instanceof String ? (String) o : null;
	}

	@Implementation
	public static synchronized int JNIUpdateTimerReq(SGEventsListener eventListener, int a_iHandle, int a_iTimerId,
			int a_iStatus, int a_iSeriesFlag, int a_iStartTime, int a_iTimerPadding, int a_iTimerPriority, String a_strTimerName) {
		// The timer details handle of request 18, then priority, minutes early, minutes late, maximum
		// recordings, frequency and upid.
		load();
		Object o = handles.get(a_iTimerId);
		Recorder.Timer t = o instanceof TimerRef ? recorder.timer(((TimerRef) o).timerId) : null;
		if (t == null) {
			fail(eventListener, a_iHandle, E_DATA_NOT_AVAILABLE);
		} else if (t.type == 4) {
			fail(eventListener, a_iHandle, E_OPERATION_NOT_PERFORMED);
		} else {
			t.early = a_iSeriesFlag;
			t.late = a_iStartTime;
			t.max = a_iTimerPadding;
			t.frequency = a_iTimerPriority;
			if (a_iStatus != t.priority) {
				recorder.setPriority(t, a_iStatus);
			}
			recorder.events(now());
			answer(eventListener, a_iHandle, ACK);
		}
		return 0;
	}

	@Implementation
	public static synchronized int JNIDeleteTimerReq(SGEventsListener eventListener, int a_iHandle, int a_iTimerInfoListID) {
		load();
		Recorder.Timer t = recorder.timer(a_iTimerInfoListID);
		if (t == null) {
			fail(eventListener, a_iHandle, E_DATA_NOT_AVAILABLE);
		} else {
			recorder.deleteTimer(t, now());
			answer(eventListener, a_iHandle, ACK);
		}
		return 0;
	}
}
