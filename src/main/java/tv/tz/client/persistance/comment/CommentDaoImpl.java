/*
 * Injectable singleton comment DAO whose behaviour comes entirely from BaseJdbcDaoImpl, configured
 * here with CommentEntity.class.
 */
package tv.tz.client.persistance.comment;

import javax.inject.Named;
import javax.inject.Singleton;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
public class CommentDaoImpl extends BaseJdbcDaoImpl<CommentEntity> implements CommentDao {


    public CommentDaoImpl() {
        super(CommentEntity.class);
    }





}
