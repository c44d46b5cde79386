/*
 * Part of the catalog-server stand-in (the real catalog server can't be had): comments, ratings
 * and polls (GET_CONTENT_COMMENTS, ADD_CONTENT_COMMENT, ADD_OWN_RATING, GET_VOTINGS,
 * ADD_CLIENT_VOTE). Comments and own ratings are kept in memory; an item's rating is the mean of
 * the own ratings it got. Polls come from the data folder's votings.txt; their votes are counted
 * per user (per client while anonymous). The catalog's GET_ANTHOLOGY_DATA answer gets the rating,
 * the user's own rating and the comment count from here.
 *
 * votings.txt ("#" starts a comment):
 *   voting <id> | <theme> | <max answers> | <starts> | <finishes> | <closes>
 *   answer <text>                       (the answers of the voting above, indexed from 0)
 * A time is an ISO date-time (2027-01-31T00:00) or an offset from the server's start (+30d, -2h, +15m).
 */
package standin.catalog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoComments;
import tv.tz.catalog.content.dto.DtoContentOwnRating;
import tv.tz.catalog.model.voting.DtoAnswer;
import tv.tz.catalog.model.voting.DtoVotes;
import tv.tz.catalog.model.voting.DtoVoting;
import tv.tzf.anthology.dto.client.DtoExternalData;

class CommunityHandlers {
	static final String SYSTEM = "system";

	private final CatalogServer server;
	/** content id → its comments, oldest first */
	private final Map<Long, List<DtoComment>> comments = new HashMap<Long, List<DtoComment>>();
	/** anthology id → (user id → own rating) */
	private final Map<Long, Map<Long, Float>> ratings = new HashMap<Long, Map<Long, Float>>();
	private final Map<Long, Poll> polls = new LinkedHashMap<Long, Poll>();

	private static class Poll {
		Long id;
		String theme;
		long maxAnswers;
		long starts;
		long finishes;
		long closes;
		final List<String> answers = new ArrayList<String>();
		/** voter ("u" + user id or "c" + client id) → the chosen answer indexes */
		final Map<String, List<Integer>> votes = new HashMap<String, List<Integer>>();
	}

	CommunityHandlers(CatalogServer server) throws IOException {
		this.server = server;
		loadPolls(new File(server.dataFolder, "votings.txt"));
	}

	void register() {
		server.register(SYSTEM, "GET_CONTENT_COMMENTS", (connection, value) -> {
			Long contentId = (Long) value;
			DtoComments answer = new DtoComments();
			answer.setContentId(contentId);
			synchronized (this) {
				answer.setCommentList(new ArrayList<DtoComment>(comments.getOrDefault(contentId, new ArrayList<DtoComment>())));
			}
			return answer;
		});
		server.register(SYSTEM, "ADD_CONTENT_COMMENT", (connection, value) -> {
			DtoComment request = (DtoComment) value;
			if (connection.user == null) {
				return Reply.denied("Only a logged-in user can comment");
			}
			DtoComment comment = new DtoComment(request.getContentId(), connection.user.getUserId(), connection.user.getLogin(),
					request.getTextComment(), System.currentTimeMillis());
			comment.setId(server.state.ids.incrementAndGet());
			comment.setIsRemoved(Boolean.FALSE);
			comment.setTested(Boolean.FALSE);
			comment.setRateValue(ownRating(request.getContentId(), connection.user.getUserId()));
			synchronized (this) {
				comments.computeIfAbsent(comment.getContentId(), id -> new ArrayList<DtoComment>()).add(comment);
			}
			return comment;
		});
		server.register(SYSTEM, "ADD_OWN_RATING", (connection, value) -> {
			DtoContentOwnRating request = (DtoContentOwnRating) value;
			if (connection.user == null) {
				return Reply.denied("Only a logged-in user can rate");
			}
			synchronized (this) {
				ratings.computeIfAbsent(request.getAnthologyId(), id -> new HashMap<Long, Float>())
						.put(connection.user.getUserId(), request.getRating());
			}
			return rating(request.getAnthologyId());
		});
		// the catalog's content data carries the rating, the user's own rating and the comment count kept here
		Handler anthologyData = server.handlers.get(SYSTEM + ":GET_ANTHOLOGY_DATA");
		server.register(SYSTEM, "GET_ANTHOLOGY_DATA", (connection, value) -> {
			Object answer = anthologyData.handle(connection, value);
			if (answer instanceof DtoExternalData && ((DtoExternalData) answer).getAnthologyId() != null) {
				DtoExternalData data = (DtoExternalData) answer;
				Float rating = rating(data.getAnthologyId());
				if (rating != null) {
					data.setRating(rating);
				}
				data.setOwnRating(connection.user == null ? null : ownRating(data.getAnthologyId(), connection.user.getUserId()));
				data.setCountComments(countComments(data.getAnthologyId()));
			}
			return answer;
		});
		server.register(SYSTEM, "GET_VOTINGS", (connection, value) -> {
			long now = System.currentTimeMillis();
			ArrayList<DtoVoting> answer = new ArrayList<DtoVoting>();
			synchronized (this) {
				for (Poll poll : polls.values()) {
					if (poll.starts <= now && now < poll.closes) {
						answer.add(toDto(poll, voter(connection)));
					}
				}
			}
			return answer;
		});
		server.register(SYSTEM, "ADD_CLIENT_VOTE", (connection, value) -> {
			DtoVotes request = (DtoVotes) value;
			synchronized (this) {
				Poll poll = polls.get(request.getVotingId());
				if (poll == null) {
					return Reply.error("No voting " + request.getVotingId());
				}
				long now = System.currentTimeMillis();
				if (now < poll.starts || now >= poll.finishes) {
					return Reply.error("Voting " + poll.id + " is finished");
				}
				List<Integer> chosen = request.getAnswerIndex();
				if (chosen == null || chosen.isEmpty() || chosen.size() > poll.maxAnswers) {
					return Reply.error("Choose 1 to " + poll.maxAnswers + " answers");
				}
				for (Integer index : chosen) {
					if (index == null || index < 0 || index >= poll.answers.size()) {
						return Reply.error("No answer " + index);
					}
				}
				String voter = voter(connection);
				// one vote a voter: a repeated vote leaves the first one standing
				poll.votes.putIfAbsent(voter, new ArrayList<Integer>(chosen));
				return toDto(poll, voter);
			}
		});
	}

	/** The mean of the own ratings the anthology got; null while it has none. */
	synchronized Float rating(Long anthologyId) {
		Map<Long, Float> byUser = ratings.get(anthologyId);
		if (byUser == null || byUser.isEmpty()) {
			return null;
		}
		float sum = 0;
		for (Float rating : byUser.values()) {
			sum += rating;
		}
		return sum / byUser.size();
	}

	/** The user's own rating of the anthology; null if none. */
	synchronized Float ownRating(Long anthologyId, Long userId) {
		Map<Long, Float> byUser = ratings.get(anthologyId);
		return byUser == null || userId == null ? null : byUser.get(userId);
	}

	synchronized int countComments(Long contentId) {
		List<DtoComment> list = comments.get(contentId);
		return list == null ? 0 : list.size();
	}

	private static String voter(ClientConnection connection) {
		return connection.user != null ? "u" + connection.user.getUserId() : "c" + connection.clientId;
	}

	private static DtoVoting toDto(Poll poll, String voter) {
		DtoVoting dto = new DtoVoting();
		dto.setId(poll.id);
		dto.setTheme(poll.theme);
		dto.setMaxAnswers(poll.maxAnswers);
		dto.setStartingTime(poll.starts);
		dto.setFinishigTime(poll.finishes);
		dto.setClosingTime(poll.closes);
		long[] counts = new long[poll.answers.size()];
		for (List<Integer> chosen : poll.votes.values()) {
			for (Integer index : chosen) {
				counts[index]++;
			}
		}
		List<DtoAnswer> answers = new ArrayList<DtoAnswer>();
		for (int i = 0; i < poll.answers.size(); i++) {
			answers.add(new DtoAnswer(i, poll.answers.get(i), counts[i]));
		}
		dto.setAnswers(answers);
		List<Integer> chosen = poll.votes.get(voter);
		dto.setChosenAnswers(chosen == null ? new ArrayList<Integer>() : new ArrayList<Integer>(chosen));
		return dto;
	}

	private void loadPolls(File file) throws IOException {
		if (!file.isFile()) {
			return;
		}
		long start = System.currentTimeMillis();
		Poll poll = null;
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("voting ")) {
				String[] fields = line.substring(7).split("\\|");
				poll = new Poll();
				poll.id = Long.valueOf(fields[0].trim());
				poll.theme = fields[1].trim();
				poll.maxAnswers = Long.parseLong(fields[2].trim());
				poll.starts = time(fields[3].trim(), start);
				poll.finishes = time(fields[4].trim(), start);
				poll.closes = time(fields[5].trim(), start);
				polls.put(poll.id, poll);
			} else if (line.startsWith("answer ") && poll != null) {
				poll.answers.add(line.substring(7).trim());
			} else {
				throw new IllegalArgumentException(file + ": cannot read " + line);
			}
		}
	}

	/** An ISO date-time, or an offset (+30d, -2h, +15m) from the given moment. */
	static long time(String text, long from) {
		char sign = text.charAt(0);
		if (sign == '+' || sign == '-') {
			long amount = Long.parseLong(text.substring(1, text.length() - 1));
			char unit = text.charAt(text.length() - 1);
			long millis = unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L;
			return from + (sign == '-' ? -1 : 1) * amount * millis;
		}
		return LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
