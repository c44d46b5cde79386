/*
 * Presents a collection of DownloadInfo members as one DownloadInfo by recomputing each getter
 * over the members on every call. Sizes, speeds, file counts and completed lengths are summed.
 * Seeders and leechers take the maximum, and the added-on time and queue position take the
 * minimum. States are merged by precedence. The download-state and queue-position setters are
 * forwarded to each member, and runNext picks one unfinished member to run and queues the rest.
 * The constructor keeps the caller's collection itself, so later changes to that collection show
 * up in the group.
 */
package tv.tz.client.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Группирует объекты DownloadInfo одного автора перевода
 *
 */
public class DownloadInfoGroup extends DownloadInfo {

    /**
     * Live member list; nothing is cached, so each getter reflects the members' current values.
     */
    private Collection<DownloadInfo> downloadInfos;
    private Long                     translationAuthor;

    public DownloadInfoGroup(final Collection<DownloadInfo> downloadInfos, final Long translationAuthor) {
	this.downloadInfos = downloadInfos;
	this.translationAuthor = translationAuthor;
    }

    @Override
    public Long getShareId() {
	// An empty group has no share id; otherwise the first member in iteration order stands for the
	// whole group.
	if (downloadInfos.isEmpty()) {
	    return null;
	}
	return downloadInfos.iterator().next().getShareId();
    }

    @Override
    public long getTotalLength() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res += downloadInfo.getTotalLength();
	}
	return res;
    }

    @Override
    public long getCompletedLength() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res += downloadInfo.getCompletedLength();
	}
	return res;
    }

    @Override
    public long getSeeders() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    // Takes the largest member count instead of a sum, so members are not added together; an
	    // empty group gives 0.
	    res = Math.max(res, downloadInfo.getSeeders());
	}
	return res;
    }

    @Override
    public long getLeechers() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res = Math.max(res, downloadInfo.getLeechers());
	}
	return res;
    }

    @Override
    public TorrentState getTorrentState() {
	if (downloadInfos.isEmpty()) {
	    return null;
	}
	// выбирается состояние с наименьшим весом, null считается INITIALIZING
	final Iterator<DownloadInfo> iterator = downloadInfos.iterator();
	TorrentState res = iterator.next().getTorrentState();
	if (res == null) {
	    res = TorrentState.INITIALIZING;
	}
	while (iterator.hasNext()) {
	    final DownloadInfo downloadInfo = iterator.next();
	    TorrentState torrentState = downloadInfo.getTorrentState();
	    if (torrentState == null) {
		torrentState = TorrentState.INITIALIZING;
	    }
	    // Only a strictly smaller weight replaces res, so on a tie the member met first is kept.
	    if (res.getWeight() > torrentState.getWeight()) {
		res = torrentState;
	    }
	}
	return res;
    }

    @Override
    public long getDownSpeed() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res += downloadInfo.getDownSpeed();
	}
	return res;
    }

    @Override
    public long getUpSpeed() {
	long res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res += downloadInfo.getUpSpeed();
	}
	return res;
    }

    @Override
    public long getAddedOn() {
	if (downloadInfos.isEmpty()) {
	    return 0;
	}
	// Seeds the minimum with a real member value rather than 0, which would always win; the empty
	// case already returned 0 above.
	long res = downloadInfos.iterator().next().getAddedOn();
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res = Math.min(res, downloadInfo.getAddedOn());
	}
	return res;
    }

    @Override
    public DownloadState getDownloadState() {
	// Precedence is RUNNING, then QUEUED, then the first member's state; for example, members
	// STOPPED, QUEUED, STOPPED yield QUEUED.
	if (downloadInfos.isEmpty()) {
	    return null;
	}
	// если хоть один running
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    if (downloadInfo.getDownloadState() == DownloadState.RUNNING) {
		return DownloadState.RUNNING;
	    }
	}
	// если хоть один queued
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    if (downloadInfo.getDownloadState() == DownloadState.QUEUED) {
		return DownloadState.QUEUED;
	    }
	}
	// иначе берется состояние первого элемента
	return downloadInfos.iterator().next().getDownloadState();
    }

    @Override
    public void setDownloadState(final DownloadState downloadState) {
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    downloadInfo.setDownloadState(downloadState);
	}
    }

    @Override
    public boolean isDownloaded() {
	// Starts at true, so an empty group counts as downloaded, and a single unfinished member makes
	// the result false.
	boolean res = true;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res &= downloadInfo.isDownloaded();
	}
	return res;
    }

    public List<Long> getSharesId() {
	final List<Long> res = new ArrayList<>();
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    // One entry per member in iteration order, added exactly as returned, so a repeated id
	    // appears more than once.
	    res.add(downloadInfo.getShareId());
	}
	return res;
    }

    public List<Long> getIds() {
	final List<Long> res = new ArrayList<>();
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res.add(downloadInfo.getId());
	}
	return res;
    }

    public Collection<DownloadInfo> getDownloadInfos() {
	// Returns a copy, so callers can reorder or remove entries without changing the group's
	// membership.
	return new ArrayList<>(downloadInfos);
    }

    @Override
    public Integer getQueuePosition() {
	final Collection<DownloadInfo> downloads = getDownloadInfos();
	final Iterator<DownloadInfo> iterator = downloads.iterator();
	// next() is called unchecked, so an empty group throws NoSuchElementException here. Null
	// positions are skipped: for members null, 5, 3 the result goes null, 5, 3 and ends at 3. All
	// nulls give null.
	final DownloadInfo next = iterator.next();
	Integer min = next.getQueuePosition();
	while (iterator.hasNext()) {
	    final Integer queuePosition = iterator.next().getQueuePosition();
	    if (min == null) {
		min = queuePosition;
		continue;
	    }
	    if (queuePosition != null) {
		min = Math.min(min, queuePosition);
	    }
	}
	return min;
    }

    @Override
    protected Integer getPosition() {
	final Iterator<DownloadInfo> iterator = downloadInfos.iterator();
	// Same smallest-non-null rule as getQueuePosition, but it iterates the live collection instead
	// of a copy.
	Integer position = iterator.next().getQueuePosition();
	while (iterator.hasNext()) {
	    final Integer queuePosition = iterator.next().getQueuePosition();
	    if (queuePosition != null && position != null) {
		position = Math.min(position, queuePosition);
	    } else if (position == null && queuePosition != null) {
		position = queuePosition;
	    }

	}
	return position;
    }

    public Long getTranslationAuthor() {
	return translationAuthor;
    }

    @Override
    public void setQueuePosition(final Integer queuePosition) {
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    downloadInfo.setQueuePosition(queuePosition);
	}
    }

    @Override
    public long getCompletedFileLength(final String fileName) {
	// Returns the value from the first member whose map has the name, so equal names in several
	// members are not summed. It returns 0 when no member knows the file.
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    final Map<String, Long> completedFileLength = downloadInfo.getCompletedFileLength();
	    if (completedFileLength == null) {
		continue;
	    }
	    final Long fileLength = completedFileLength.get(fileName);
	    if (fileLength != null) {
		return fileLength;
	    }
	}
	return 0;
    }

    @Override
    public long getTotalFileLength(final String fileName) {
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    final Map<String, Long> totalFileLength = downloadInfo.getTotalFilesSize();
	    if (totalFileLength == null) {
		continue;
	    }
	    final Long fileLength = totalFileLength.get(fileName);
	    if (fileLength != null) {
		return fileLength;
	    }
	}
	return 0;
    }

    @Override
    public Map<String, Long> getCompletedFileLength() {
	final Map<String, Long> res = new HashMap<>();
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    final Map<String, Long> map = downloadInfo.getCompletedFileLength();
	    // On duplicate file names, a member later in iteration order overwrites the value from an
	    // earlier one.
	    if (map != null)
		res.putAll(map);
	}
	return res;
    }

    public void runNext() {
	// Sorting a copy leaves the group's own collection and its iteration order untouched.
	final List<DownloadInfo> dInfos = new ArrayList<>(downloadInfos);

	if (downloadInfos.isEmpty())
	    return;

	// After sorting, the first eligible member in comparator order is the one allowed to run.
	Collections.sort(dInfos, getSeriesComparator());

	boolean started = false;
	for (final DownloadInfo groupedDInfo : dInfos) {
	    if (groupedDInfo.isDownloaded())
		continue;

	    // The state is read and then set while holding the member's monitor, so both steps happen
	    // under the same lock.
	    synchronized (groupedDInfo) {
		switch (groupedDInfo.getDownloadState()) {
		case STOPPED:
		    break;
		case REMOVED:
		    break;
		case QUEUED:
		case RUNNING:
		    // Example: sorted members A finished, B QUEUED, C RUNNING. A is skipped, B becomes
		    // RUNNING, and C is demoted to QUEUED, so at most one member ends up running.
		    if (!started && !groupedDInfo.isDownloaded()) {
			groupedDInfo.setDownloadState(DownloadState.RUNNING);
			started = true;
		    } else {
			groupedDInfo.setDownloadState(DownloadState.QUEUED);
		    }
		}
	    }
	}
    }

    @Override
    public int getFileCount() {
	int sum = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    sum += downloadInfo.getFileCount();
	}
	return sum;
    }

    @Override
    public List<DownloadFileState> getSelectedFiles() {
	final ArrayList<DownloadFileState> res = new ArrayList<>();
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    // Concatenates the members' lists in iteration order; getFileState scans this list and
	    // returns the first entry whose file is equal, or null.
	    res.addAll(downloadInfo.getSelectedFiles());
	}
	return res;
    }

    @Override
    public DownloadFileState getFileState(final File file) {
	final List<DownloadFileState> selectedFiles = getSelectedFiles();
	for (final DownloadFileState fileState : selectedFiles) {
	    if (fileState.getFile().equals(file))
		return fileState;
	}
	return null;
    }

    @Override
    public boolean containsChosenFiles() {
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    if (downloadInfo.containsChosenFiles())
		return true;
	}
	return false;
    }

    @Override
    public int countAvialableFiles() {
	int res = 0;
	for (final DownloadInfo downloadInfo : downloadInfos) {
	    res += downloadInfo.countAvialableFiles();
	}
	return res;
    }

}
