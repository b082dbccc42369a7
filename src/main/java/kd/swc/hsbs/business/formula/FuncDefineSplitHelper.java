/*
 * Turns the text of a function definition into a method body in one of two ways. createMethodExp
 * keeps every trimmed, non-blank line after the first '{' and joins them with newlines.
 * formatMethodExp re-tokenises the same text so that each statement or brace sits on its own line.
 * formatMethodExp passes each trimmed line to parseLineText and carries one brace stack and one
 * first-brace flag through all lines. Brace balance is therefore checked across the whole text,
 * and any '{' still open at the end is an error.
 */
package kd.swc.hsbs.business.formula;

import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class FuncDefineSplitHelper {
    private static final String LEFTBRACE = "{";
    private static final String RIGHTBRACE = "}";
    /**
     * Written before each flushed token, so tokens come out separated by single spaces however the
     * input was spaced.
     */
    private static final char EMPTY = ' ';
    /**
     * Compared with each character to find token boundaries; tabs have already become spaces by
     * this point.
     */
    private static final String EMPTYSTRING = " ";
    private static final String COMMA = ",";
    private static final String LPARENTHESES = "(";
    private static final String RPARENTHESES = ")";

    public FuncDefineSplitHelper() {
    }

    /**
     * Text up to and including the first '{' is dropped. The line holding that brace contributes
     * only what follows it, later lines are copied trimmed, and blank lines are skipped. Example:
     * the lines "f(x) {", "a=1;" and "}" give "a=1;\n}". The first line has '{' at index 5 of
     * length 6, so nothing is appended; the next line starts the buffer, and the last is joined
     * with a newline.
     */
    public static String createMethodExp(String funcExp) {
        funcExp = funcExp.replace("\t", "    ");
        String[] lines = funcExp.split("\\r?\\n");
        String lineText = null;
        StringBuilder methodStr = new StringBuilder();
        boolean firstLeftBrace = false;
        int size = lines.length;

        for(int i = 0; i < size; ++i) {
            lineText = lines[i].trim();
            if (!SWCStringUtils.isEmpty(lineText)) {
                if (!firstLeftBrace) {
                    int len = lineText.length();

                    int index;
                    for(index = 0; index < len; ++index) {
                        String ch = String.valueOf(lineText.charAt(index));
                        if (SWCStringUtils.equals(ch, LEFTBRACE)) {
                            firstLeftBrace = true;
                            break;
                        }
                    }

                    // This covers both no brace found (index equals len) and a brace as the last
                    // character; in either case nothing from this line is kept, and a brace-less
                    // line leaves the search running on later lines.
                    if (index < len - 1) {
                        methodStr.append(lineText.substring(index + 1, len));
                    }
                } else if (methodStr.length() == 0) {
                    methodStr.append(lineText);
                } else {
                    methodStr.append('\n').append(lineText);
                }
            }
        }

        return methodStr.toString();
    }

    /**
     * KDBizException comes from parseLineText for a stray '}' or for a '{' opening a second
     * top-level block, and from here when braces stay open after the last line. The final trim
     * removes the space written before the first token.
     */
    public static String formatMethodExp(String funcExp) throws Exception {
        funcExp = funcExp.replace("\t", "    ");
        String[] lines = funcExp.split("\\r?\\n");
        String lineText = null;
        StringBuilder methodStr = new StringBuilder();
        // Shared with parseLineText across all lines; its depth is the current brace nesting.
        Stack<String> leftBraceStack = new Stack<>();
        boolean isHaveFirstLeftBrace = false;
        int size = lines.length;

        for(int i = 0; i < size; ++i) {
            lineText = lines[i].trim();
            if (!SWCStringUtils.isEmpty(lineText)) {
                isHaveFirstLeftBrace = parseLineText(methodStr, lineText, leftBraceStack, isHaveFirstLeftBrace);
            }
        }

        if (!leftBraceStack.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("函数体存在错误，存在多余的左大括号“{”。", "FuncDefineSplitHelper_0", "swc-hsbs-business", new Object[0]));
        } else {
            return methodStr.toString().trim();
        }
    }

    /**
     * fromIndex marks the start of the pending token, which is flushed with a leading space
     * whenever a separator arrives. '{', '}' and ';' end an output line, '(' ')' ',' are appended
     * bare, and spaces are dropped. Example: "if(a>1){" becomes " if( a>1) {\n".
     */
    private static boolean parseLineText(StringBuilder methodStr, String lineText, Stack<String> leftBraceStack, boolean isHaveFirstLeftBrace) throws Exception {
        int len = lineText.length();
        int index = 0;
        int fromIndex = 0;
        int toIndex = 0;

        // The outer loop runs only once, because the path out of the scan returns.
        while(true) {
            while(index < len) {
                String ch = String.valueOf(lineText.charAt(index));
                if (SWCStringUtils.equals(ch, LEFTBRACE)) {
                    if (fromIndex < index) {
                        toIndex = index;
                        methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex));
                    }

                    fromIndex = index;
                    toIndex = index + 1;
                    methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex)).append('\n');
                    fromIndex = toIndex;
                    // An empty stack after the first '{' was seen means the first block has
                    // already closed, so this brace would start another top-level block.
                    if (isHaveFirstLeftBrace && leftBraceStack.isEmpty()) {
                        throw new KDBizException(ResManager.loadKDString("函数体存在错误，第一个左大括号“{”必须与最后一个右大括号“}”匹配。", "FuncDefineSplitHelper_2", "swc-hsbs-business", new Object[0]));
                    }

                    if (!isHaveFirstLeftBrace && leftBraceStack.isEmpty()) {
                        isHaveFirstLeftBrace = true;
                    }

                    leftBraceStack.push(ch);
                    ++index;
                } else if (SWCStringUtils.equals(ch, RIGHTBRACE)) {
                    // Checked before popping, so an unmatched '}' is reported as a business error
                    // instead of Stack throwing EmptyStackException.
                    if (leftBraceStack.isEmpty()) {
                        throw new KDBizException(ResManager.loadKDString("函数体存在错误，存在多余的右大括号“}”。", "FuncDefineSplitHelper_1", "swc-hsbs-business", new Object[0]));
                    }

                    leftBraceStack.pop();
                    if (fromIndex < index) {
                        toIndex = index;
                        methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex));
                    }

                    fromIndex = index;
                    toIndex = index + 1;
                    methodStr.append(lineText.substring(fromIndex, toIndex)).append('\n');
                    fromIndex = toIndex;
                    ++index;
                } else if (SWCStringUtils.equals(ch, ";")) {
                    if (fromIndex < index) {
                        toIndex = index;
                        methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex));
                    }

                    fromIndex = index;
                    toIndex = index + 1;
                    methodStr.append(lineText.substring(fromIndex, toIndex)).append('\n');
                    fromIndex = toIndex;
                    ++index;
                } else if (!SWCStringUtils.equals(ch, LPARENTHESES) && !SWCStringUtils.equals(ch, RPARENTHESES) && !SWCStringUtils.equals(ch, COMMA)) {
                    if (SWCStringUtils.equals(ch, EMPTYSTRING)) {
                        if (fromIndex < index) {
                            toIndex = index;
                            methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex));
                            fromIndex = index + 1;
                        } else {
                            fromIndex = index + 1;
                        }

                        ++index;
                    } else {
                        ++index;
                    }
                } else {
                    if (fromIndex < index) {
                        toIndex = index;
                        methodStr.append(EMPTY).append(lineText.substring(fromIndex, toIndex));
                    }

                    fromIndex = index;
                    toIndex = index + 1;
                    methodStr.append(lineText.substring(fromIndex, toIndex));
                    fromIndex = toIndex;
                    ++index;
                }
            }

            // Flushes any token left at the end of the line with no newline, so it joins the next
            // line's first token with a space.
            if (fromIndex < len) {
                methodStr.append(EMPTY).append(lineText.substring(fromIndex, len));
            }

            return isHaveFirstLeftBrace;
        }
    }
}
