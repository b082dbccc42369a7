/*
 * Checks how function definitions are split and laid out. createMethodExp keeps the text after the
 * first "{", drops empty lines and trims the indent of later lines. formatMethodExp puts one
 * statement on a line. Unbalanced braces are rejected with a message for each case.
 */
package kd.swc.hsbs.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class FuncDefineSplitHelperTest {

    @Test
    void bodyAfterFirstBraceAndFormat() throws Exception {
        // The first body line keeps its leading space because it follows the brace on the same
        // line, while "  return x;" loses its indent and the blank line vanishes.
        assertEquals(" x = a;\nreturn x;\n}", FuncDefineSplitHelper.createMethodExp("def f(a) { x = a;\n\n  return x;\n}"));
        // one statement a line, each brace closing its line
        assertEquals("def f( a, b) {\n if( a > b) {\n return max( a, b);\n}\n return b;\n}",
                FuncDefineSplitHelper.formatMethodExp("def f(a, b) {\n if (a > b) { return max(a,b); }\n"
                + "  return b;}"));
        // tabs part words like spaces; a backslash-t written in the body is kept as it is
        assertEquals("f() {\n return x;\n}", FuncDefineSplitHelper.formatMethodExp("f() {\n\treturn\tx;\n}"));
        assertEquals("x = \"a\\tb\";\n}", FuncDefineSplitHelper.createMethodExp("f() {\nx = \"a\\tb\";\n}"));
    }

    @Test
    void unmatchedBraces() {
        // The three messages say there is an extra left brace, there is an extra right brace, and
        // the first left brace must pair with the last right brace, as fails when two definitions
        // follow each other.
        assertEquals("函数体存在错误，存在多余的左大括号“{”。", assertThrows(KDBizException.class,
                () -> FuncDefineSplitHelper.formatMethodExp("f() {\n{ x;\n}")).getMessage());
        assertEquals("函数体存在错误，存在多余的右大括号“}”。", assertThrows(KDBizException.class,
                () -> FuncDefineSplitHelper.formatMethodExp("f() { x; }\n}")).getMessage());
        assertEquals("函数体存在错误，第一个左大括号“{”必须与最后一个右大括号“}”匹配。", assertThrows(KDBizException.class,
                () -> FuncDefineSplitHelper.formatMethodExp("f() { x; }\ng() { y; }")).getMessage());
    }
}
