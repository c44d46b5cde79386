/*
 * Sets up a help dialog for reporting a problem with a catalog item: it keeps the catalog id and
 * file ids it was opened for and hides the problem-type selector. On submit it copies the form's
 * current field values, the attached file and the logs checkbox into a LogsData and sends it
 * through the event dispatcher as a SendLogsEvent. Its list of causes is a fixed set of
 * content-related complaints.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Window;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import tv.tz.client.Platform;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.LogsData;
import tv.tz.client.event.SendLogsEvent;
import tv.tz.client.model.Model;

/**
 * Диалог сообщения об ошибке.
 * 
 */
public class ContentProblemDialog extends HelpDialog {
	private static final long serialVersionUID = 8239489854950724977L;
	/**
	 * Catalog and file ids given at construction, copied into each report this dialog sends.
	 */
	private Long anthologyId;
	private Collection<Long> sharedIds;

	/**
	 * 
	 * @param parent - родительское окно
	 * @param width - ширина диалога
	 * @param height - высота диалога
	 * @param eventDispatcher - дисптечер событий
	 * @param platform - платформа
	 * @param pListener - слушатель
	 * @param anthologyId - идентификатор каталога
	 * @param sharedIds - идентификаторы файлов
	 * @param model - модель данных
	 */
	public ContentProblemDialog(final Window parent,final int width,final int height,
			final EventDispatcher eventDispatcher,final Platform platform,
			final DialogListener pListener,final Long anthologyId,
			final Collection<Long> sharedIds, final Model model) {
		// The parent constructor must run first; the inherited type selector is hidden only after
		// it.
		super(parent, width, height, eventDispatcher,platform, pListener,model);
		
		this.anthologyId = anthologyId;
		this.sharedIds = sharedIds;
		
		// Скрываем выбор типа проблемы
		typeSelector.setVisible(false);
	}

	@Override
	protected void fireEvent() {
		LogsData logsData = new LogsData();
		logsData.setAnthologyId(anthologyId);
		logsData.setShareIds(sharedIds);
		logsData.setFile(file);
		logsData.setCity(textCity.getText());
		logsData.setTheme(textTheme.getText());
		logsData.setName(textName.getText());
		logsData.setEmail(textEmail.getText());
		logsData.setMessage(message.getText());
		logsData.setInfo(addLogs.isSelected());

		eventDispatcher.fireEvent(new SendLogsEvent(this, logsData));
	}

	@Override
	protected List<String> makeListCause() {
		List<String> themes = new LinkedList<String>();
		themes.add("Раздача не скачивается");
		themes.add("Не могу открыть скачанный файл");
		themes.add("Ошибка в описании");
		themes.add("Видео не воспроизводится");
		themes.add("Отсутствует перевод");
		themes.add("Плохое качество видео или звука");
		themes.add("Нарушение авторских прав");
		themes.add("Другая проблема");

		return themes;
	}
	
	@Override
	protected String getSupportTitle() {
		return "Сообщить об ошибке";
	}
	
	@Override
	protected void addAttacheFileButton(Dimension dimension) {
		
	}
}
