/*
 * Wraps each method annotated with Spring's Transactional in a programmatic transaction. The
 * DataSourceTransactionManager bean is looked up through AplicationContextHolder on every call.
 * Only the call that opened the transaction commits it or rolls it back; calls that join an
 * existing transaction just proceed.
 */
package tv.tz.client.jdbc.transaction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import tv.tz.util.AplicationContextHolder;

@Aspect
public class TransactionAspect {

	@Around("execution(@org.springframework.transaction.annotation.Transactional * *(..))")
	public Object makeAroundTransaction(ProceedingJoinPoint joinPoint) throws Throwable {
		DataSourceTransactionManager tm = AplicationContextHolder.getBean(DataSourceTransactionManager.class);
		// The annotation's attributes are not read. Every call uses REQUIRED propagation with
		// default settings, so a nested annotated call joins the outer transaction.
		DefaultTransactionDefinition d = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
		TransactionStatus transaction = tm.getTransaction(d);
		boolean isNewTransaction = transaction.isNewTransaction();
		if (isNewTransaction) {
			System.out.println("Begin transaction");
		}
		try {
			Object res = joinPoint.proceed();
			if (isNewTransaction) {

				System.out.println("Commit transaction");
				tm.commit(transaction);
			}
			return res;
		} catch (Throwable t) {
			// Example: A calls B, and both are annotated. B's exception passes through B
			// untouched, and A rolls back. The isCompleted check skips rollback when commit has
			// already finished the transaction before throwing.
			if (isNewTransaction && !transaction.isCompleted()) {
				System.out.println("Rollback transaction");
				tm.rollback(transaction);
			}
			throw t;
		}
	}
}
