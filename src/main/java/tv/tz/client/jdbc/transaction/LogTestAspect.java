/*
 * Around advice for methods marked LogTest: it prints a fixed line to standard output, then
 * proceeds and passes the method's result or exception through unchanged.
 */
package tv.tz.client.jdbc.transaction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LogTestAspect {
	
	@Around(value="execution(@tv.tz.client.jdbc.transaction.LogTest * *(..))" )
	public Object logMethod(ProceedingJoinPoint joinPoint) throws Throwable {
		System.out.println("AspectJ Annotation works perfectly !!!!!!! ");
		return joinPoint.proceed();
	}

}
