/*
 * Converts domain beans to DTOs and back, building a fresh target object on each call and copying
 * fields through setters. Each createBean reads a DTO and each createDto reads a bean. Composite
 * types reuse the single-object overloads: screenshots delegate to the image converters, anthology
 * raw data to the info-field, image and screenshot converters, and votings to the answer
 * converter. The list helpers loop over the single-object methods. The two directions do not
 * always copy the same fields or treat null the same way, so a round trip can lose values. The
 * class has no fields, so the one shared instance carries no state between calls.
 */
package tv.tz.catalog.content.model.catalog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.catalog.content.RawData;
import tv.tz.catalog.content.dto.DtoAnthologyRawData;
import tv.tz.catalog.content.dto.DtoComment;
import tv.tz.catalog.content.dto.DtoContentScreenshots;
import tv.tz.catalog.content.dto.DtoImageModel;
import tv.tz.catalog.content.dto.DtoInfoFiled;
import tv.tz.catalog.content.dto.DtoLogin;
import tv.tz.catalog.content.dto.DtoNews;
import tv.tz.catalog.content.dto.DtoNotificationSettings;
import tv.tz.catalog.content.dto.DtoPrefferedSettings;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.content.model.News;
import tv.tz.catalog.model.Comment;
import tv.tz.catalog.model.ImageModel;
import tv.tz.catalog.model.registration.Login;
import tv.tz.catalog.model.user.messages.DtoMessageModel;
import tv.tz.catalog.model.user.messages.MessageModel;
import tv.tz.catalog.model.voting.AnswerOption;
import tv.tz.catalog.model.voting.DtoAnswer;
import tv.tz.catalog.model.voting.DtoVoting;
import tv.tz.catalog.model.voting.Voting;
import tv.tz.catalog.user.settings.NotificationSettings;
import tv.tz.catalog.user.settings.PreferredSettings;

@Named
@Singleton
public class DtoObjectFactory {
	public DtoObjectFactory() {
	}

	/**
	 * The DTO text comes from getTextComment, while createDto writes it back through
	 * setCommentText, so a rename on either side must keep this pairing.
	 */
	public Comment createBean(DtoComment dto) {
		Comment bean = new Comment();
		bean.setId(dto.getId());
		bean.setContentId(dto.getContentId());
		bean.setUserName(dto.getUserName());
		bean.setCommentText(dto.getTextComment());
		bean.setCommentDate(dto.getCommentDate());
		bean.setIsRemoved(dto.isRemoved());
		bean.setTested(dto.getTested());
		bean.setRateValue(dto.getRateValue());
		return bean;
	}

	public DtoComment createDto(Comment bean) {
		DtoComment dto = new DtoComment();
		dto.setId(bean.getId());
		dto.setContentId(bean.getContentId());
		dto.setUserName(bean.getUserName());
		dto.setCommentText(bean.getCommentText());
		dto.setCommentDate(bean.getCommentDate());
		dto.setIsRemoved(bean.isRemoved());
		dto.setTested(bean.getTested());
		dto.setRateValue(bean.getRateValue());
		return dto;
	}

	/**
	 * Builds a new ArrayList in input order, so three comments give three DTOs at the same
	 * indexes. An empty list gives an empty list, and a null list throws NullPointerException from
	 * the for-each loop.
	 */
	public List<DtoComment> createDtoCommentsList(List<Comment> bean) {
		List<DtoComment> dto = new ArrayList<DtoComment>();
		for (Comment comment : bean) {
			dto.add(createDto(comment));
		}
		return dto;
	}

	/**
	 * Works like createDtoCommentsList in the other direction, with the same order and the same
	 * behaviour on empty or null input.
	 */
	public List<Comment> createBeanCommentsList(List<DtoComment> dto) {
		List<Comment> bean = new ArrayList<Comment>();
		for (DtoComment dtoComment : dto) {
			bean.add(createBean(dtoComment));
		}
		return bean;
	}

	/**
	 * All five image fields are copied unconditionally. Unlike createDto(ImageModel), this reads
	 * dto at once, so callers must pass a non-null DTO.
	 */
	public ImageModel createBean(DtoImageModel dto) {
		ImageModel bean = new ImageModel();

		bean.setCatalogId(dto.getCatalogId());
		bean.setLocalId(dto.getLocalId());
		bean.setImgByte(dto.getImgByte());
		bean.setExtension(dto.getExtension());
		bean.setHexString(dto.getHexString());

		return bean;
	}

	public DtoImageModel createDto(ImageModel bean) {
		// A null image becomes a null DTO, which lets createDto(ContentScreenshots) pass a missing
		// image straight through.
		if (bean == null) {
			return null;
		}
		DtoImageModel dto = new DtoImageModel();
		dto.setHexString(bean.getHexString());

		// Catalog id, local id and bytes are set only when non-null; otherwise the new DTO keeps
		// its own default and the setter is never called with null.
		if (bean.getCatalogId() != null) {
			dto.setCatalogId(bean.getCatalogId());
		}
		if (bean.getLocalId() != null) {
			dto.setLocalId(bean.getLocalId());
		}
		if (bean.getImgByte() != null) {
			dto.setImgByte(bean.getImgByte());
		}
		dto.setExtension(bean.getExtension());

		return dto;
	}

	public Login createBean(DtoLogin dto) {
		Login bean = new Login();
		bean.setLogin(dto.getLogin());
		bean.setPassword(dto.getPassword());
		bean.setUserSessionId(dto.getUserSessionId());
		bean.setRole(dto.getRole());
		bean.setEmail(dto.getEmail());
		bean.setUserId(dto.getUserId());
		return bean;
	}

	/**
	 * Only login, password, email and session id reach the DTO. Role and user id are not set
	 * there, so after a bean-to-DTO-to-bean round trip they hold whatever a new Login starts with.
	 */
	public DtoLogin createDto(Login bean) {
		DtoLogin dto = new DtoLogin();
		dto.setLogin(bean.getLogin());
		dto.setPassword(bean.getPassword());
		dto.setEmail(bean.getEmail());
		dto.setUserSessionId(bean.getUserSessionId());
		return dto;
	}

	/**
	 * Both images go through the null-tolerant createDto, so a screenshot with no small image
	 * yields a DTO whose small image is null.
	 */
	public DtoContentScreenshots createDto(ContentScreenshots bean) {
		DtoContentScreenshots dto = new DtoContentScreenshots();
		dto.setItemId(bean.getItemId());
		DtoImageModel dtoLargeImage = createDto(bean.getLargeScreenshoot());
		DtoImageModel dtoSmallImage = createDto(bean.getSmallScreenshoot());
		dto.setLargeScreenshoot(dtoLargeImage);
		dto.setSmallScreenshoot(dtoSmallImage);
		return dto;
	}

	/**
	 * Both images go through createBean(DtoImageModel), which dereferences its argument, so the
	 * DTO must carry a large and a small screenshot.
	 */
	public ContentScreenshots createBean(DtoContentScreenshots dto) {
		ContentScreenshots bean = new ContentScreenshots();
		bean.setItemId(dto.getItemId());
		ImageModel largeImage = createBean(dto.getLargeScreenshoot());
		ImageModel smallImage = createBean(dto.getSmallScreenshoot());
		bean.setLargeScreenshoot(largeImage);
		bean.setSmallScreenshoot(smallImage);

		return bean;
	}

	/**
	 * Returns one DTO per bean in the same order; a null list throws from the loop.
	 */
	public List<DtoContentScreenshots> createDtoContentScreenshotsList(
			List<ContentScreenshots> beanList) {
		List<DtoContentScreenshots> dtoList = new ArrayList<>();

		for (ContentScreenshots bean : beanList) {
			DtoContentScreenshots dto = createDto(bean);
			dtoList.add(dto);
		}

		return dtoList;
	}

	public List<ContentScreenshots> createBeanContentScreenshotsList(
			List<DtoContentScreenshots> dtoList) {
		List<ContentScreenshots> beanList = new ArrayList<>();

		for (DtoContentScreenshots dto : dtoList) {
			ContentScreenshots bean = createBean(dto);
			beanList.add(bean);
		}

		return beanList;
	}

	public DtoMessageModel createDto(MessageModel bean) {
		DtoMessageModel dto = new DtoMessageModel();

		dto.setId(bean.getId());
		dto.setMessage(bean.getMessage());
		dto.setMessageType(bean.getMessageType());
		dto.setTime(bean.getTime());
		dto.setTitle(bean.getTitle());

		return dto;
	}

	public MessageModel createBean(DtoMessageModel dto) {
		MessageModel bean = new MessageModel();

		bean.setId(dto.getId());
		bean.setMessage(dto.getMessage());
		bean.setMessageType(dto.getMessageType());
		bean.setTime(dto.getTime());
		bean.setTitle(dto.getTitle());

		return bean;
	}

	/**
	 * The link flag is read through isLink and written through setLink, in both directions.
	 */
	public News createBean(DtoNews dto) {
		News bean = new News();
		bean.setId(dto.getId());
		bean.setDate(dto.getDate());
		bean.setTitle(dto.getTitle());
		bean.setTeaser(dto.getTeaser());
		bean.setRestDescription(dto.getRestDescription());
		bean.setLink(dto.isLink());

		return bean;
	}

	public DtoNews createDto(News bean) {
		DtoNews dto = new DtoNews();
		dto.setId(bean.getId());
		dto.setDate(bean.getDate());
		dto.setTitle(bean.getTitle());
		dto.setTeaser(bean.getTeaser());
		dto.setRestDescription(bean.getRestDescription());
		dto.setLink(bean.isLink());

		return dto;
	}

	/**
	 * Each answer passes through the private createBean(DtoAnswer) into a LinkedList that keeps
	 * the DTO's order. The DTO's theme becomes the bean's title. A null answers list throws from
	 * the loop.
	 */
	public Voting createBean(DtoVoting dto) {
		Voting bean = new Voting();

		List<DtoAnswer> answers = dto.getAnswers();
		List<AnswerOption> list = new LinkedList<AnswerOption>();
		for (DtoAnswer ans : answers) {
			list.add(createBean(ans));
		}

		bean.setAnswerOptions(list);
		bean.setClosingTime(dto.getClosingTime());
		bean.setFinishigTime(dto.getFinishigTime());
		bean.setId(dto.getId());
		bean.setMaxAnswers(dto.getMaxAnswers());
		bean.setStartingTime(dto.getStartingTime());
		bean.setTitle(dto.getTheme());

		return bean;

	}

	/**
	 * Deprecation warnings from calls inside this method are suppressed. It copies count, index
	 * and name into a new AnswerOption.
	 */
	@SuppressWarnings("deprecation")
	private AnswerOption createBean(DtoAnswer dto) {
		AnswerOption bean = new AnswerOption();
		bean.setCount(dto.getCount());
		bean.setIndex(dto.getIndex());
		bean.setName(dto.getName());

		return bean;
	}

	/**
	 * Answers are rebuilt with the DtoAnswer constructor, which takes index, name and count in
	 * that order. For example, an option with index 2, name Yes and count 5 becomes new
	 * DtoAnswer(2, "Yes", 5). The bean's title goes back into theme.
	 */
	public DtoVoting createDto(Voting bean) {
		DtoVoting dto = new DtoVoting();

		List<AnswerOption> answerOptions = bean.getAnswerOptions();

		List<DtoAnswer> answers = new LinkedList<DtoAnswer>();
		for (AnswerOption ans : answerOptions) {
			answers.add(new DtoAnswer(ans.getIndex(), ans.getName(), ans
					.getCount()));
		}

		dto.setAnswers(answers);
		dto.setClosingTime(bean.getClosingTime());
		dto.setFinishigTime(bean.getFinishigTime());
		dto.setId(bean.getId());
		dto.setMaxAnswers(bean.getMaxAnswers());
		dto.setStartingTime(bean.getStartingTime());
		dto.setTheme(bean.getTitle());

		return dto;
	}

	/**
	 * Content type, each cover and the screenshot list are set only when non-null, so missing
	 * values leave the DTO's defaults. The info-field list is looped over without a check and must
	 * be non-null.
	 */
	public DtoAnthologyRawData createDto(RawData bean) {
		DtoAnthologyRawData dto = new DtoAnthologyRawData(null);
		dto.setAnthologyId(bean.getAnthologyId());
		ContentTypeEnum contentType = bean.getContentType();
		if (contentType != null)
			dto.setContentType(contentType);

		List<AbstractInfoField> infoFields = bean.getFields();
		List<DtoInfoFiled> fields = new LinkedList<DtoInfoFiled>();
		for (AbstractInfoField field : infoFields) {
			fields.add(createDto(field));
		}
		dto.setFields(fields);

		ImageModel largeCover = bean.getLargeCover();
		if (largeCover != null)
			dto.setLargeCover(createDto(largeCover));
		ImageModel smallCover = bean.getSmallCover();
		if (smallCover != null)
			dto.setSmallCover(createDto(smallCover));
		ImageModel origCover = bean.getOrigCover();
		if (origCover != null)
			dto.setOrigCover(createDto(origCover));
		dto.setTorrentFile(bean.getTorrent());
		dto.setTorrentInfoHash(bean.getTorrentInfohash());

		// If the screenshot list is null, the DTO's screenshot setter is never called, rather than
		// being given an empty list.
		List<ContentScreenshots> screenshoots = bean.getScreenshoots();
		if (screenshoots != null) {
			List<DtoContentScreenshots> dtoScreenshoots = new LinkedList<DtoContentScreenshots>();
			for (ContentScreenshots screenshot : screenshoots) {
				dtoScreenshoots.add(createDto(screenshot));
			}
			dto.setScreenshoots(dtoScreenshoots);
		}
		// The download id, the copy-covers anthology id and the replace id are written only in
		// this direction. createBean(DtoAnthologyRawData) restores the source category id but none
		// of these three.
		dto.setDownloadId(bean.getDownloadInfoId());
		dto.setCopyCoversFromAnthologyId(bean.getCopyCoversFromAnthologyId());
		dto.setSourceCategoryId(bean.getSourceCategoryId());
		dto.setReplaceId(bean.getReplaceId());
		return dto;
	}

	/**
	 * The bean's getLocales feeds the DTO's setLocale, and the value set is passed across
	 * unchanged.
	 */
	private DtoInfoFiled createDto(AbstractInfoField bean) {
		DtoInfoFiled dto = new DtoInfoFiled();
		dto.setId(bean.getId());
		dto.setLocale(bean.getLocales());
		dto.setValueSet(bean.getValueSet());
		return dto;
	}

	/**
	 * Built as an empty anonymous subclass, so an instanceof check against any named subclass of
	 * AbstractInfoField is false for the result.
	 */
	private AbstractInfoField createBean(DtoInfoFiled dto) {
		AbstractInfoField bean = new AbstractInfoField() {
		};
		bean.setId(dto.getId());
		bean.setLocales(dto.getLocale());
		bean.setValueSet(dto.getValueSet());
		return bean;
	}

	/**
	 * Unlike createDto(RawData), this converts fields, covers and screenshots with no null checks.
	 * The DTO must therefore hold non-null field and screenshot lists and all three covers.
	 */
	public RawData createBean(DtoAnthologyRawData dto) {
		RawData bean = new RawData();
		bean.setAnthologyId(dto.getAnthologyId());
		bean.setContentType(dto.getContentType());

		List<DtoInfoFiled> infoFields = dto.getFields();
		List<AbstractInfoField> fields = new LinkedList<AbstractInfoField>();
		for (DtoInfoFiled field : infoFields) {
			fields.add(createBean(field));
		}
		bean.setFields(fields);

		bean.setLargeCover(createBean(dto.getLargeCover()));
		bean.setSmallCover(createBean(dto.getSmallCover()));
		bean.setOrigCover(createBean(dto.getOrigCover()));
		// Only the torrent file is restored; the DTO's torrent info hash is not copied back to the
		// bean.
		bean.setTorrent(dto.getTorrentFile());
		
		List<DtoContentScreenshots> screenshoots = dto.getScreenshoots();

		List<ContentScreenshots> dtoScreenshoots = new LinkedList<ContentScreenshots>();
		for (DtoContentScreenshots screenshot : screenshoots) {
			dtoScreenshoots.add(createBean(screenshot));
		}
		bean.setScreenshoots(dtoScreenshoots);
		bean.setSourceCategoryId(dto.getSourceCategoryId());

		return bean;
	}

	/**
	 * Notification settings go through the private createBean(DtoNotificationSettings). The
	 * quality accessor is spelled getPreferedQuality on the DTO and getPreferredQuality on the
	 * bean.
	 */
	public PreferredSettings createBean(DtoPrefferedSettings dto) {
		 PreferredSettings preferreSettings = new  PreferredSettings();
		 preferreSettings.setNotificationSettings(createBean(dto.getNotificationSettings())) ;
		 preferreSettings.setPreferredQuality(dto.getPreferedQuality());
		 
		return preferreSettings;
	}

	public DtoPrefferedSettings createDto(PreferredSettings bean) {
		DtoPrefferedSettings dto = new DtoPrefferedSettings();
		dto.setNotificationSettings(createDto(bean.getNotificationSettings()));
		dto.setPreferedQuality(bean.getPreferredQuality());
		return dto;
	}

	/**
	 * Copies the content-type state, the three on/off flags and the timer interval. It is the
	 * reverse of the public createDto(NotificationSettings) below.
	 */
	private NotificationSettings createBean(DtoNotificationSettings dto) {
		NotificationSettings bean = new NotificationSettings();
		bean.setContentTypeState(dto.getContentTypeState());
		bean.setServiceWorks(dto.isServiceWorks());
		bean.setTimerMilliSec(dto.getTimerMilliSec());
		bean.setTimerWorks(dto.isTimerWorks());
		bean.setNewHitsWorks(dto.isNewHitsWorks());
		return bean;
	}

	public DtoNotificationSettings createDto(NotificationSettings bean) {
		DtoNotificationSettings dto = new DtoNotificationSettings();
		dto.setContentTypeState(bean.getContentTypeState());
		dto.setServiceWorks(bean.isServiceWorks());
		dto.setTimerMilliSec(bean.getTimerMilliSec());
		dto.setTimerWorks(bean.isTimerWorks());
		dto.setNewHitsWorks(bean.isNewHitsWorks());

		return dto;
	}

}
