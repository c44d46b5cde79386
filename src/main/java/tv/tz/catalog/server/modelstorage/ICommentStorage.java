package tv.tz.catalog.server.modelstorage;

import java.util.List;

import tv.tz.catalog.model.Comment;

/**
 * Store of comments indexed by content. The visible methods take the viewer's id, which may be
 * null; the plain list and count methods apply no filtering. In AbstractCommentStorage,
 * updateComment returns the stored comment after the change, or null when no comment has that id.
 */
public interface ICommentStorage
{
	/**
	 * 
	 * Метод должен инициализировать хнанище, пердназначенное для размещении сообщения.
	 */
	public void init();
	
	/**
	 * 
	 * Метод должен синхронизировать сообщение с хранилищем. После синхронизации сообщения,
	 * оно должно становится доступным из любого части храналища
	 * 
	 * @param comment
	 */
	public void addComment(Comment comment);
	
	/**
	 * 
	 * Метод должен вернуть спиок сообщения по отдельной новости
	 * 
	 * @param contentId
	 * @return
	 */
	public List<Comment> getCommentsByContentId(long contentId);
	
	/**
	 * 
	 * Метод должен вернуть кол-во комментариев под новостью
	 * 
	 * @param contentId
	 * @return
	 */
	public int getCommentsCount(long contentId);
	
	/**
	 * 
	 * Метод должен синхронихировать коллекцию сообщений с хранилищем
	 * @param comments
	 * 
	 */
	public void addComments(List<Comment> comments);

	/**
	 * Метод должен обновлять удаленное сообщение
	 * 
	 * @param comment
	 */
	public void synchronizeComment(Comment comment);

	/**
	 * Метод чистит содержимое комментариев
	 * @param contentId
	 */
	public void clean(long contentId);

	/**
	 * Метод должен вернуть список доступных (безопасных) комментариев по публикации
	 * @param contentId
	 * @param userId
	 * @return
	 */
	public List<Comment> getVisibleCommentsByContentId(long contentId, Long userId);

	/**
	 * Метод должен вернуть кол-во безопасных комментариев 
	 * @param contentId
	 * @param userId
	 * @return
	 */
	public int getVisibleCommentsCount(long contentId, Long userId);

	/**
	 * 
	 * Метод должен обновить сообщения в хранилище
	 * 
	 * @param comment
	 */
	public Comment updateComment(Comment comment);

}
