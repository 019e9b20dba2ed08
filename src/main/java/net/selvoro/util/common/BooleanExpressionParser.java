/*
 * Evaluates strings built from true, false, !true and !false joined by && and || with parentheses.
 * parseExpression first has reduceBrackets replace one innermost bracket pair at a time with its
 * value, recursing until no '(' remains, then passes the flat string to evaluateSimpleExpression.
 * That method splits at the first || and evaluates both sides recursively, which gives && higher
 * precedence, and folds && chains left to right two operands at a time. Malformed input raises
 * MalformedExpressionException.
 */
package net.selvoro.util.common;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.List;

public class BooleanExpressionParser
{
    private static final String BOOLEAN_OPERATOR_LOGICAL_AND = "&&";
    private static final String BOOLEAN_OPERATOR_LOGICAL_OR = "||";
    /**
     * Operands are compared exactly and case-sensitively, so "TRUE" or "!!true" is rejected.
     */
    private static final String BOOLEAN_OPERAND_TRUE = "true";
    private static final String BOOLEAN_OPERAND_NOT_FALSE = "!false";//hence translates to true
    private static final String BOOLEAN_OPERAND_FALSE = "false";
    private static final String BOOLEAN_OPERAND_NOT_TRUE = "!true";//hence translates to false

    public static void main(String[] args)
    {
        // Brackets reduce this to "true || false && false || true", which evaluates to true.
        String expr = "true || (true && false) && false || ((true||false) && (!false || true))";
        try
        {
            System.out.println("Result: " + BooleanExpressionParser.parseExpression(expr));
        }
        catch (Exception ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Brackets must go first: the tokenizer below splits only on spaces, '&' and '|', so a
     * leftover '(' would stay in an operand and be rejected.
     */
    public static boolean parseExpression(String expr) throws MalformedExpressionException
    {
        expr = reduceBrackets(expr);
        return evaluateSimpleExpression(expr);
    }

    private static String reduceBrackets(String expr) throws MalformedExpressionException
    {
        String reducedExpr = expr;
        Deque<Integer> leftBracketIndexStack = new ArrayDeque<>();
        boolean foundLBracket = false;
        int i = 0;
        for (i = 0; i < expr.length(); i++)
        {
            if (expr.charAt(i) == '(')
            {
                leftBracketIndexStack.push(i);
                foundLBracket = true;
            }
            else if (expr.charAt(i) == ')')
            {
                if (leftBracketIndexStack.isEmpty())
                    throw new MalformedExpressionException("Missing '(' In Sub-Expression !");
                // push puts each index at the head and getFirst reads it back, so this is the
                // nearest unmatched '(' before this ')'; in "(a(b)c)" the first ')' yields "b".
                String subexpr = expr.substring(leftBracketIndexStack.getFirst().intValue() + 1, i);
                reducedExpr = expr.substring(0, leftBracketIndexStack.getFirst().intValue());
                boolean seres = evaluateSimpleExpression(subexpr);
                if (i <= (expr.length() - 1))
                {
                    // Spaces around the value keep it apart from neighbouring text; "!(false)"
                    // becomes "! false ", which evaluateSimpleExpression later joins into
                    // "!false".
                    reducedExpr = reducedExpr + ' ' + seres + ' ' + expr.substring(i + 1, expr.length());
                }
                leftBracketIndexStack.pop();
                // Only one pair is reduced per call; the recursion below rescans the shortened
                // string.
                break;
            }
        }

        if (foundLBracket)
        {
            // The loop ran to the end without meeting ')', so some '(' is unmatched.
            if (i == expr.length())
                throw new MalformedExpressionException("Missing ')' In Sub-Expression !");
            return reduceBrackets(reducedExpr);
        }

        return reducedExpr;
    }

    private static boolean evaluateSimpleExpression(String subexpr) throws MalformedExpressionException, NullPointerException
    {
        if (subexpr == null)
            throw new NullPointerException("Sub-Expression NULL !");

        subexpr = subexpr.replace("! ", "!");//just to make sure we don't have any space between the "!" and next token
        Tokenizer st = new Tokenizer();
        String exprToEval = subexpr.trim();
        // && binds tighter than ||, so each side of the first || is evaluated on its own.
        int orIndex = exprToEval.indexOf(BOOLEAN_OPERATOR_LOGICAL_OR);
        // The non-short-circuit | evaluates both sides, so a malformed right side still throws;
        // "true || false && false" gives true | (false && false) = true.
        if (orIndex >= 0)
            return evaluateSimpleExpression(exprToEval.substring(0, orIndex)) | evaluateSimpleExpression(exprToEval.substring(orIndex + 2));
        // The code below treats each token's index as its start position in exprToEval.
        List<TokenGroup> tokens = st.getAllTokens(exprToEval, " &|", 1);

        boolean b1 = false, b2 = false, res = false;
        if (tokens.size() > 1)
        {
            TokenGroup tg1 = tokens.get(0), tg2 = tokens.get(1);
            String token1 = tg1.getToken(), token2 = tg2.getToken();
            if (token1.equals(BOOLEAN_OPERAND_TRUE) || token1.equals(BOOLEAN_OPERAND_NOT_FALSE))
                b1 = true;
            else if (token1.equals(BOOLEAN_OPERAND_FALSE) || token1.equals(BOOLEAN_OPERAND_NOT_TRUE))
                b1 = false;
            else
                throw new MalformedExpressionException("Unacceptable Boolean Operand => " + token1);

            if (token2.equals(BOOLEAN_OPERAND_TRUE) || token2.equals(BOOLEAN_OPERAND_NOT_FALSE))
                b2 = true;
            else if (token2.equals(BOOLEAN_OPERAND_FALSE) || token2.equals(BOOLEAN_OPERAND_NOT_TRUE))
                b2 = false;
            else
                throw new MalformedExpressionException("Unacceptable Boolean Operand => " + token2);

            // The operator is the text between the two operands: in "true && false" token1 ends at
            // 4 and token2 starts at 8, giving "&&"; "true false" gives an empty operator and
            // throws.
            String operator = exprToEval.substring(tg1.getIndex().intValue() + token1.length(), tg2.getIndex().intValue()).trim();
            if (operator.equals(BOOLEAN_OPERATOR_LOGICAL_AND))
                res = b1 && b2;
            else if (operator.equals(BOOLEAN_OPERATOR_LOGICAL_OR))
                res = b1 || b2;
            else
                throw new MalformedExpressionException("Unknown Operator => " + operator);

            String strRes = "false";
            if (res)
                strRes = "true";
            // The folded result replaces the first two operands, so "true && false && true"
            // becomes "false && true" and then false; each call removes one operand.
            return evaluateSimpleExpression(strRes + exprToEval.substring(tg2.getIndex().intValue() + token2.length()));
        }
        else if (tokens.size() == 1)
        {
            if (tokens.get(0).getToken().equals(BOOLEAN_OPERAND_TRUE) || tokens.get(0).getToken().equals(BOOLEAN_OPERAND_NOT_FALSE))
                res = true;
            else if (tokens.get(0).getToken().equals(BOOLEAN_OPERAND_FALSE) || tokens.get(0).getToken().equals(BOOLEAN_OPERAND_NOT_TRUE))
                res = false;
            else
                throw new MalformedExpressionException("Unacceptable Boolean Operand => " + tokens.get(0).getToken());
            return res;
        }
        else
            throw new MalformedExpressionException("Sub-Expression Empty !");
    }
}
