package stubs.engine;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The guide data of the engine stand-in, read from stubs/data/guide.json: channels whose schedules
 * repeat in cycles from the half hour current at load time, their programs and airings, the filters,
 * the receivers and the recorder's starting timers and recordings. Times are in minutes since the
 * epoch (UTC).
 */
class Guide {
	static final String DATA_FILE = "stubs/data/guide.json";
	private static final int REL_BIAS = 1 << 20;

	static class Program {
		String title, description, genre, rating, stars, advisory, logo;
		int programId, episodeId, seriesId;
		boolean isNew, hd;
	}

	static class Slot {
		Program program;
		int offset, duration;
		boolean first;	// the program's first slot in the cycle
	}

	static class Channel {
		int index;
		String number, name;
		boolean hd;
		long base;	// start of cycle 0
		int cycle;
		Slot[] slots;

		int id() {
			return Integer.parseInt(number);
		}
	}

	static class Airing {
		Channel channel;
		Slot slot;
		long start;
		long k;	// cycle number

		Program program() {
			return slot.program;
		}

		long end() {
			return start + slot.duration;
		}

		int duration() {
			return slot.duration;
		}

		int episodeId() {
			return slot.program.seriesId != 0 ? (int) (slot.program.episodeId + k) : slot.program.episodeId;
		}

		boolean isNew() {
			return slot.program.isNew && slot.first;
		}

		boolean hd() {
			return slot.program.hd && channel.hd;
		}
	}

	static class Filter {
		int tab = -1, category, id;
		String title;
		Set<String> genres = new HashSet<String>();
		Set<String> channels = new HashSet<String>();
	}

	static class Receiver {
		String id, title, displayId;
		int status, model;
		boolean isDefault;
	}

	final long anchor;
	final long guideStart, guideEnd;
	final List<Channel> channels = new ArrayList<Channel>();
	final List<Filter> filters = new ArrayList<Filter>();
	final List<Receiver> receivers = new ArrayList<Receiver>();
	final List<int[]> favourites = new ArrayList<int[]>();
	final JSONObject recorder;
	final JSONArray timers, recordings;

	Guide(long nowMillis) throws Exception {
		anchor = nowMillis / 1800000L * 30;
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		guideStart = anchor - 180;
		guideEnd = anchor + data.getInt("days") * 1440L;

		Map<String, Program> programs = new HashMap<String, Program>();
		JSONObject jPrograms = data.getJSONObject("programs");
		for (Iterator<String> it = jPrograms.keys(); it.hasNext();) {
			String key = it.next();
			JSONObject p = jPrograms.getJSONObject(key);
			Program prog = new Program();
			prog.title = p.getString("title");
			prog.description = p.getString("description");
			prog.genre = p.getString("genre");
			prog.rating = p.getString("rating");
			prog.stars = p.getString("stars");
			prog.advisory = p.getString("advisory");
			prog.logo = p.getString("logo");
			prog.programId = p.getInt("programId");
			prog.episodeId = p.getInt("episodeId");
			prog.seriesId = p.getInt("seriesId");
			prog.isNew = p.getBoolean("new");
			prog.hd = p.getBoolean("hd");
			programs.put(key, prog);
		}

		JSONArray jChannels = data.getJSONArray("channels");
		for (int i = 0; i < jChannels.length(); i++) {
			JSONObject c = jChannels.getJSONObject(i);
			Channel ch = new Channel();
			ch.index = i;
			ch.number = c.getString("number");
			ch.name = c.getString("name");
			ch.hd = c.getBoolean("hd");
			if (c.has("simulcast")) {
				Channel src = channel(c.getString("simulcast"));
				ch.base = src.base;
				ch.cycle = src.cycle;
				ch.slots = src.slots;
			} else {
				JSONArray sched = c.getJSONArray("schedule");
				Set<Program> seen = new HashSet<Program>();
				ch.base = anchor + c.getInt("start");
				ch.slots = new Slot[sched.length()];
				for (int j = 0; j < sched.length(); j++) {
					Slot s = new Slot();
					s.program = programs.get(sched.getJSONArray(j).getString(0));
					s.duration = sched.getJSONArray(j).getInt(1);
					s.offset = ch.cycle;
					s.first = seen.add(s.program);
					ch.cycle += s.duration;
					ch.slots[j] = s;
				}
			}
			channels.add(ch);
		}

		JSONArray jFilters = data.getJSONArray("filters");
		for (int i = 0; i < jFilters.length(); i++) {
			JSONObject f = jFilters.getJSONObject(i);
			Filter fi = new Filter();
			fi.tab = f.optInt("tab", -1);
			fi.category = f.getInt("category");
			fi.id = f.getInt("id");
			fi.title = f.getString("title");
			JSONArray g = f.optJSONArray("genres");
			for (int j = 0; g != null && j < g.length(); j++) {
				fi.genres.add(g.getString(j).toLowerCase(Locale.ROOT));
			}
			JSONArray chs = f.optJSONArray("channels");
			for (int j = 0; chs != null && j < chs.length(); j++) {
				fi.channels.add(chs.getString(j));
			}
			filters.add(fi);
		}
		JSONArray fav = data.getJSONArray("favourites");
		for (int i = 0; i < fav.length(); i++) {
			favourites.add(new int[] {fav.getJSONArray(i).getInt(0), fav.getJSONArray(i).getInt(1)});
		}

		JSONArray jReceivers = data.getJSONArray("receivers");
		for (int i = 0; i < jReceivers.length(); i++) {
			JSONObject r = jReceivers.getJSONObject(i);
			Receiver rec = new Receiver();
			rec.id = r.getString("id");
			rec.title = r.getString("title");
			rec.displayId = r.getString("displayId");
			rec.status = r.getInt("status");
			rec.model = r.getInt("model");
			rec.isDefault = r.optBoolean("default");
			receivers.add(rec);
		}

		recorder = data.getJSONObject("recorder");
		timers = data.getJSONArray("timers");
		recordings = data.getJSONArray("recordings");
	}

	Channel channel(String number) {
		for (Channel ch : channels) {
			if (ch.number.equals(number)) {
				return ch;
			}
		}
		return null;
	}

	Channel channelById(int id) {
		return channel(String.valueOf(id));
	}

	/** Airings of a channel that overlap [from, to), within the guide's range unless unbounded. */
	List<Airing> airings(Channel ch, long from, long to) {
		List<Airing> list = new ArrayList<Airing>();
		long k = Math.floorDiv(from - ch.base, ch.cycle);
		for (;; k++) {
			long cycleStart = ch.base + k * ch.cycle;
			if (cycleStart >= to) {
				break;
			}
			for (Slot s : ch.slots) {
				long start = cycleStart + s.offset;
				if (start < to && start + s.duration > from) {
					Airing a = new Airing();
					a.channel = ch;
					a.slot = s;
					a.start = start;
					a.k = k;
					list.add(a);
				}
			}
		}
		return list;
	}

	/** The airing that covers minute t on a channel. */
	Airing airingAt(Channel ch, long t) {
		List<Airing> list = airings(ch, t, t + 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** An airing's id: its channel and its start, relative to the anchor; also its grid element handle. */
	int id(Airing a) {
		return ((a.channel.index + 1) << 21) + (int) (a.start - anchor) + REL_BIAS;
	}

	Airing airing(int id) {
		int index = (id >> 21) - 1;
		if (id <= 0 || index < 0 || index >= channels.size()) {
			return null;
		}
		long start = anchor + (id & ((1 << 21) - 1)) - REL_BIAS;
		Airing a = airingAt(channels.get(index), start);
		return (a != null && a.start == start) ? a : null;
	}

	Filter filter(int category, int id) {
		for (Filter f : filters) {
			if (f.category == category && f.id == id) {
				return f;
			}
		}
		return null;
	}

	/** Whether an airing passes the HD option (1: HD channels only) and the filter (category, id). */
	boolean passes(Airing a, int hdOption, int category, int id) {
		if (hdOption == 1 && !a.channel.hd) {
			return false;
		}
		Filter f = (category == 0 && id == 0) ? null : filter(category, id);
		if (f == null) {
			return true;
		}
		return f.channels.contains(a.channel.number) || f.genres.contains(a.program().genre.toLowerCase(Locale.ROOT));
	}

	static String utc(long minutes) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(new Date(minutes * 60000L));
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" (UTC), with or without a trailing Z, to minutes. */
	static long parseUtc(String s) throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.parse(s.trim()).getTime() / 60000L;
	}

	/** The local date (yyyyMMdd) of a series episode's first airing, 0 for other programs. */
	int airDate(Airing a, int localOffset) {
		if (a.program().seriesId == 0) {
			return 0;
		}
		long first = a.start;
		for (Slot s : a.channel.slots) {
			if (s.program == a.program() && s.first) {
				first = a.channel.base + a.k * a.channel.cycle + s.offset;
			}
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return Integer.parseInt(fmt.format(new Date((first + localOffset) * 60000L)));
	}

	DetailedProgramInfo details(Airing a, int localOffset, boolean isDVR, boolean isRecording, int remaining, int numEpisodes, int dvrId) {
		Program p = a.program();
		return new DetailedProgramInfo(a.channel.id(), utc(a.start), utc(a.end()), p.title, p.description, p.logo, p.genre,
				isDVR, isRecording, a.hd(), a.isNew(), p.rating, p.stars, a.duration(), airDate(a, localOffset), remaining,
				p.advisory, a.channel.name, a.channel.number, a.episodeId(), numEpisodes, p.programId, dvrId,
				p.seriesId != 0 ? 2 : 1, id(a));
	}

	DVREventsInfo event(Airing a, int tuner, int type) {
		Program p = a.program();
		return new DVREventsInfo(id(a), tuner, p.title, p.description, p.logo, a.channel.name, a.channel.number, utc(a.start),
				a.duration(), p.genre, p.advisory, p.rating, p.stars, type, a.hd(), a.isNew());
	}
}
