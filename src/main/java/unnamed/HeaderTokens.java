/*
 * String helpers for header-style values: checking for a token, removing backslash escapes and
 * stripping surrounding double quotes. isToken relies on isSeparator, and unquote hands the inner
 * text to unescape.
 */
package unnamed;

public class HeaderTokens
{
    public static boolean isToken(String source)
    {
        // Null or empty is never a token; any other character passes unless it is a separator.
        if (source == null || source.length() == 0)
        {
            return false;
        }

        int len = source.length();

        for (int i = 0; i < len; ++i)
        {
            char ch = source.charAt(i);

            if (isSeparator(ch))
            {
                return false;
            }
        } // for

        return true;
    } // method


    public static String unescape(String source)
    {
        if (source == null)
        {
            return null;
        }

        // With no backslash the same string is returned without copying.
        int len = source.indexOf('\\');

        if (len < 0)
        {
            return source;
        }

        len = source.length();
        StringBuilder buffer = new StringBuilder();
        boolean previousBackSlash = false;

        for (int i = 0; i < len; ++i)
        {
            char ch = source.charAt(i);

            // A backslash drops out and the next character is kept as is: a\"b becomes a"b, two
            // backslashes become one, and a trailing lone backslash is dropped.
            if (ch == '\\' && previousBackSlash == false)
            {
                previousBackSlash = true;
            }
            else
            {
                buffer.append(ch);
                previousBackSlash = false;
            }
        } // for

        return buffer.toString();
    } // method


    public static String unquote(String source)
    {
        if (source == null)
        {
            return null;
        }

        int len = source.length();

        // A string shorter than 2 is returned unchanged, so a lone " is not taken as quoted.
        if (len < 2)
        {
            return source;
        }

        if (source.charAt(0) != '"' || source.charAt(len - 1) != '"')
        {
            return source;
        }

        // For "x\"y" the quotes are cut and unescape gives x"y.
        String unquoted = source.substring(1, len - 1);

        return unescape(unquoted);
    } // method


    public static boolean isSeparator(char ch)
    {
        // Separators are the listed punctuation plus space and tab.
        switch (ch)
        {
            case '(':
            case ')':
            case '<':
            case '>':
            case '@':
            case ',':
            case ';':
            case ':':
            case '\\':
            case '"':
            case '/':
            case '[':
            case ']':
            case '?':
            case '=':
            case '{':
            case '}':
            case ' ':
            case '\t':
            {
                return true;
            }
        } // switch

        return false;
    } // method
} // class
