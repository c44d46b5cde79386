/*
 * DAO contract for comment rows; every operation comes from BaseJdbcDao, typed to CommentEntity.
 */
package tv.tz.client.persistance.comment;

import tv.tz.client.jdbc.BaseJdbcDao;

public interface CommentDao extends BaseJdbcDao<CommentEntity> {
}
