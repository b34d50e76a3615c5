package stubs.engine;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recorder behind the engine stand-in: timers, the events (airings) they schedule, the
 * recordings those events become once they start, user skips, and the tuners that decide
 * conflicts. Starts from the guide data's timers and recordings.
 */
class Recorder {
	static final int SKIPPED_BY_USER = 8;	// index of "user decision" in the skip types the app shows

	static class Timer {
		int id, type, programId, priority, early, late, max, frequency;
		String upid, name, logo;
		Guide.Channel channel;	// null: all channels
		Guide.Airing anchor;	// the airing the timer was set on
		boolean hd, isNew;
	}

	static class Recording {
		int dvrId, timerId, watched;
		Guide.Airing airing;
	}

	static class Event {
		Guide.Airing airing;
		Timer timer;
		int tuner = -1;
		boolean skipped;
	}

	final Guide guide;
	final int tuners, offlineTimers, offlineHours;
	final List<Timer> timers = new ArrayList<Timer>();	// in priority order
	final List<Recording> recordings = new ArrayList<Recording>();
	final Set<Integer> skipped = new HashSet<Integer>();
	final Set<Integer> started = new HashSet<Integer>();	// airings already turned into recordings
	final List<Long> offlineRecords = new ArrayList<Long>();	// minutes at which timers were set offline
	private int nextTimerId = 1, nextDvrId = 1;

	Recorder(Guide guide) throws Exception {
		this.guide = guide;
		tuners = guide.recorder.getInt("tuners");
		offlineTimers = guide.recorder.getInt("offlineTimers");
		offlineHours = guide.recorder.getInt("offlineHours");
		for (int i = 0; i < guide.recordings.length(); i++) {
			JSONObject r = guide.recordings.getJSONObject(i);
			Recording rec = new Recording();
			rec.dvrId = nextDvrId++;
			rec.airing = guide.airingAt(guide.channel(r.getString("channel")), guide.anchor + r.getInt("at"));
			rec.watched = r.optInt("watched");
			recordings.add(rec);
		}
		for (int i = 0; i < guide.timers.length(); i++) {
			JSONObject t = guide.timers.getJSONObject(i);
			Guide.Airing a = guide.airingAt(guide.channel(t.getString("channel")), guide.anchor + t.getInt("at"));
			Timer timer = addTimer(a, t.getInt("frequency"), t.getInt("type"));
			if (t.optBoolean("manual")) {
				timer.upid = "";
			}
			timer.name = t.optString("name", timer.name);
		}
	}

	Timer addTimer(Guide.Airing a, int frequency, int type) {
		Timer t = new Timer();
		t.id = nextTimerId++;
		t.type = type;
		t.frequency = frequency;
		t.programId = a.program().programId;
		t.upid = "EP" + a.program().programId;
		t.name = a.program().title;
		t.logo = a.program().logo;
		t.channel = a.channel;
		t.anchor = a;
		t.hd = a.hd();
		t.isNew = a.program().isNew;
		timers.add(t);
		t.priority = timers.size();
		return t;
	}

	Timer timer(int id) {
		for (Timer t : timers) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	void deleteTimer(Timer t, long now) {
		for (Event e : events(now)) {
			if (e.timer == t) {
				skipped.remove(guide.id(e.airing));
			}
		}
		timers.remove(t);
		renumber();
	}

	void setPriority(Timer t, int priority) {
		timers.remove(t);
		timers.add(Math.max(0, Math.min(priority - 1, timers.size())), t);
		renumber();
	}

	private void renumber() {
		for (int i = 0; i < timers.size(); i++) {
			timers.get(i).priority = i + 1;
		}
	}

	/** Whether a timer, by its frequency, records an airing at or after the airing it was set on. */
	boolean matches(Timer t, Guide.Airing a, int localOffset) {
		Guide.Airing anchor = t.anchor;
		if (a.start < anchor.start || (t.channel != null && a.channel != t.channel)) {
			return false;
		}
		long day = Math.floorMod(a.start + localOffset, 1440L);
		boolean sameTime = day == Math.floorMod(anchor.start + localOffset, 1440L) && a.channel == anchor.channel;
		// 1970-01-01 was a Thursday: weekday 0 is Thursday, 2 Saturday, 3 Sunday
		long weekday = Math.floorMod(Math.floorDiv(a.start + localOffset, 1440L), 7L);
		switch (t.frequency) {
		case 0:
			return a.start == anchor.start && a.channel == anchor.channel;
		case 1:
			return sameTime && weekday == Math.floorMod(Math.floorDiv(anchor.start + localOffset, 1440L), 7L);
		case 2:
			return sameTime && weekday != 2 && weekday != 3;
		case 3:
			return sameTime;
		case 4:
			return a.program().programId == t.programId && a.episodeId() == anchor.episodeId();
		case 6:
			return a.program().programId == t.programId && a.isNew();
		default:
			return a.program().programId == t.programId;
		}
	}

	/**
	 * Every airing a timer records, one event per airing (the timer of higher priority owns it),
	 * ending after minute 'from'. Events that have started become recordings here, and the tuners
	 * are given out to the events still to end: in start order, each to a free tuner, or none (a
	 * conflict).
	 */
	List<Event> events(long now) {
		int localOffset = ShadowSlingGuideEngine.localOffset();
		Map<Integer, Event> byAiring = new LinkedHashMap<Integer, Event>();
		for (Timer t : timers) {
			List<Guide.Channel> chs = t.channel != null ? Collections.singletonList(t.channel) : guide.channels;
			for (Guide.Channel ch : chs) {
				for (Guide.Airing a : guide.airings(ch, t.anchor.start, guide.guideEnd)) {
					int id = guide.id(a);
					if (!byAiring.containsKey(id) && matches(t, a, localOffset)) {
						Event e = new Event();
						e.airing = a;
						e.timer = t;
						e.skipped = skipped.contains(id);
						byAiring.put(id, e);
					}
				}
			}
		}
		List<Event> list = new ArrayList<Event>(byAiring.values());
		Collections.sort(list, new Comparator<Event>() {
			public int compare(Event x, Event y) {
				long d = (x.airing.start - x.timer.early) - (y.airing.start - y.timer.early);
				return d != 0 ? Long.signum(d) : x.timer.priority - y.timer.priority;
			}
		});
		long[] busyUntil = new long[tuners];
		for (Event e : list) {
			int id = guide.id(e.airing);
			if (!e.skipped && e.airing.start <= now && started.add(id)) {
				record(e);
			}
			if (e.skipped || e.airing.end() + e.timer.late <= now || (started.contains(id) && recording(id) == null)) {
				continue;
			}
			for (int i = 0; i < tuners; i++) {
				if (busyUntil[i] <= e.airing.start - e.timer.early) {
					e.tuner = i;
					busyUntil[i] = e.airing.end() + e.timer.late;
					break;
				}
			}
		}
		return list;
	}

	private void record(Event e) {
		Recording r = new Recording();
		r.dvrId = nextDvrId++;
		r.timerId = e.timer.id;
		r.airing = e.airing;
		recordings.add(r);
		if (e.timer.max > 0) {
			List<Recording> own = new ArrayList<Recording>();
			for (Recording x : recordings) {
				if (x.timerId == e.timer.id) {
					own.add(x);
				}
			}
			for (int i = 0; i < own.size() - e.timer.max; i++) {
				recordings.remove(own.get(i));
			}
		}
	}

	Recording recording(int airingId) {
		for (Recording r : recordings) {
			if (guide.id(r.airing) == airingId) {
				return r;
			}
		}
		return null;
	}

	Recording recordingByDvrId(int dvrId) {
		for (Recording r : recordings) {
			if (r.dvrId == dvrId) {
				return r;
			}
		}
		return null;
	}

	/** The airings that will be, or are being, recorded. */
	Set<Integer> recordingIds(long now) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Event e : events(now)) {
			int id = guide.id(e.airing);
			if (!e.skipped && e.airing.end() > now && (!started.contains(id) || recording(id) != null)) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Timers set while the receiver was offline within the last offlineHours. */
	int offlineUsed(long now) {
		int used = 0;
		for (Long t : offlineRecords) {
			if (t > now - offlineHours * 60L) {
				used++;
			}
		}
		return used;
	}
}
