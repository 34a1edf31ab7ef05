/*
 * Evaluates a SpEL expression against an intercepted method call, exposing each argument as a
 * variable under its parameter name, and returns the result as the requested type.
 */
package cn.lansatec.intelligent.lock.common.util;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

public class ExpressionParseUtil {

    private ExpressionParseUtil(){}

    private static ExpressionParser parser = new SpelExpressionParser();

    public static <T> T parse(ProceedingJoinPoint joinPoint, String spel, Class<T> clazz) {
        //获取方法中的参数名称
        String[] params = new LocalVariableTableParameterNameDiscoverer().getParameterNames(((MethodSignature) joinPoint.getSignature()).getMethod());
        //获取参数值
        Object[] args = joinPoint.getArgs();

        StandardEvaluationContext context = new StandardEvaluationContext();
        // Parameter i is bound to argument i, so for a method save(String id) the expression #id
        // yields the call's first argument.
        for (int i = 0; i < params.length; i++) {
            context.setVariable(params[i], args[i]);
        }

        // A null or empty expression yields null.
        if (StringUtils.isEmpty(spel)) {
            return null;
        }

        Expression expression = parser.parseExpression(spel);
        // getValue converts the result to clazz with SpEL's type conversion.
        return expression.getValue(context, clazz);
    }
}
