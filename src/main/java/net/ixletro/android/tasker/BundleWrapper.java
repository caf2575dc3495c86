/*
 * Wraps an Android Bundle and converts it to and from a flat text form. write walks the bundle
 * recursively, tagging each value with a type letter and escaping special characters. The nested
 * Parser reads the same form back with one cursor, p, shared by all its methods, so each call
 * continues where the last one stopped. The summary and validity checks serve the plugin bundle
 * arg.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A Bundle that model objects pack to and unpack from; it also stands for a plugin's bundle arg
 * (kind 5). Its text form (toText, the String constructor) is "{key=Tvalue;...}" with a type
 * letter T (n null, s String, i int, l long, z boolean, d double, f float, b Bundle, S String[],
 * I int[], L ArrayList of String, N ArrayList of Integer; arrays and lists as "count[a,b]") and
 * the characters \{}[];=, escaped by a backslash. Keys are written sorted. Values of other types
 * are written as their text.
 */
public class BundleWrapper
{
    /**
     * Every character here is escaped on output and ends a bare string on input, which keeps write
     * and Parser.str in step.
     */
    private static final String SPECIAL = "\\{}[];=,";

    private final Bundle bundle;

    /** A null bundle wraps an empty one. */
    public BundleWrapper(Bundle b)
    {
        bundle = b == null ? new Bundle() : b;
    }

    /** Parses toText's form; throws IllegalArgumentException on bad text. */
    public BundleWrapper(String text)
    {
        try
        {
            Parser p = new Parser(text);
            bundle = p.bundle();
            // A parse that stops before the end means there is text after the closing brace, such
            // as "{}x", and that text is rejected.
            if (p.p != text.length())
                throw new IllegalArgumentException("text after bundle at " + p.p);
        }
        catch (RuntimeException e)
        {
            // Failures of other types, such as the NullPointerException from a null text, are
            // wrapped so callers only ever see IllegalArgumentException.
            throw e instanceof IllegalArgumentException ? e : new IllegalArgumentException(e.toString());
        }
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    /**
     * Example: key "a" holding int 3 and key "b" holding "x;y" give {a=i3;b=sx\;y}, with the keys
     * sorted and the semicolon escaped.
     */
    public String toText(int flags)
    {
        StringBuilder sb = new StringBuilder();
        write(sb, bundle);
        return sb.toString();
    }

    /** The plugin bundle's entries as "key=value", sorted, comma separated; "" when empty. */
    public String getSummary()
    {
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<String>(bundle.keySet()))
            sb.append(sb.length() == 0 ? "" : ", ").append(k).append('=').append(bundle.get(k));
        return sb.toString();
    }

    /** A plugin bundle is valid once the plugin has given one with at least one entry. */
    public boolean isValid()
    {
        return !bundle.isEmpty();
    }

    private static void escape(StringBuilder sb, String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            // Escaping only puts a backslash in front; Parser.str drops the backslash and keeps
            // the next character, whatever it is.
            if (SPECIAL.indexOf(s.charAt(i)) >= 0)
                sb.append('\\');
            sb.append(s.charAt(i));
        }
    }

    private static void list(StringBuilder sb, char type, List<?> items)
    {
        // The count before the bracket tells the parser how many items to read, as in S2[a,b].
        sb.append(type).append(items.size()).append('[');
        for (int i = 0; i < items.size(); i++)
        {
            if (i > 0)
                sb.append(',');
            escape(sb, String.valueOf(items.get(i)));
        }
        sb.append(']');
    }

    private static void write(StringBuilder sb, Bundle b)
    {
        sb.append('{');
        String sep = "";
        for (String k : new TreeSet<String>(b.keySet()))
        {
            sb.append(sep);
            sep = ";";
            escape(sb, k);
            sb.append('=');
            Object v = b.get(k);
            // A null value is written as a bare n and read back as a null String, whatever type it
            // had.
            if (v == null)
                sb.append('n');
            else if (v instanceof Bundle)
            {
                sb.append('b');
                write(sb, (Bundle) v);
            }
            else if (v instanceof String[])
                list(sb, 'S', java.util.Arrays.asList((String[]) v));
            else if (v instanceof int[])
            {
                List<Integer> l = new ArrayList<Integer>();
                for (int x : (int[]) v)
                    l.add(x);
                list(sb, 'I', l);
            }
            else if (v instanceof ArrayList)
            {
                List<?> l = (List<?>) v;
                // The first item decides the letter, so an empty list is always written as L and
                // read back as a String list.
                list(sb, !l.isEmpty() && l.get(0) instanceof Integer ? 'N' : 'L', l);
            }
            else
            {
                // Types not matched above fall through to s, so they come back as Strings.
                sb.append(v instanceof Integer ? 'i' : v instanceof Long ? 'l' : v instanceof Boolean ? 'z' :
                    v instanceof Double ? 'd' : v instanceof Float ? 'f' : 's');
                escape(sb, String.valueOf(v));
            }
        }
        sb.append('}');
    }

    private static final class Parser
    {
        final String s;
        int p;

        Parser(String s)
        {
            this.s = s;
        }

        void expect(char c)
        {
            if (p >= s.length() || s.charAt(p) != c)
                throw new IllegalArgumentException("expected " + c + " at " + p);
            p++;
        }

        String str()
        {
            StringBuilder sb = new StringBuilder();
            while (p < s.length())
            {
                char c = s.charAt(p);
                // A backslash as the last character has nothing to escape; it falls to the special
                // check and ends the string.
                if (c == '\\' && p + 1 < s.length())
                {
                    sb.append(s.charAt(p + 1));
                    p += 2;
                }
                else if (SPECIAL.indexOf(c) >= 0)
                    break;
                else
                {
                    sb.append(c);
                    p++;
                }
            }
            return sb.toString();
        }

        ArrayList<String> list()
        {
            // The count is read as a plain string up to the bracket; a count that is not a number
            // throws NumberFormatException.
            int n = Integer.parseInt(str());
            ArrayList<String> l = new ArrayList<String>();
            expect('[');
            // Exactly n items are read: "2[a]" fails expecting a comma, and "2[a,b,c]" fails
            // expecting the closing bracket.
            for (int i = 0; i < n; i++)
            {
                if (i > 0)
                    expect(',');
                l.add(str());
            }
            expect(']');
            return l;
        }

        Bundle bundle()
        {
            Bundle b = new Bundle();
            expect('{');
            // Each value stores its key, even a null one, so the bundle is empty only before the
            // first entry and the separator is demanded only from the second entry on. A repeated
            // key overwrites the earlier value.
            while (p < s.length() && s.charAt(p) != '}')
            {
                if (!b.isEmpty())
                    expect(';');
                String k = str();
                expect('=');
                // At the end of the text the type becomes a space, which value rejects as a bad
                // type.
                value(b, k, p < s.length() ? s.charAt(p++) : ' ');
            }
            expect('}');
            return b;
        }

        void value(Bundle b, String k, char type)
        {
            switch (type)
            {
                case 'n': b.putString(k, null); break;
                case 's': b.putString(k, str()); break;
                case 'i': b.putInt(k, Integer.parseInt(str())); break;
                case 'l': b.putLong(k, Long.parseLong(str())); break;
                case 'z': b.putBoolean(k, Boolean.parseBoolean(str())); break;
                case 'd': b.putDouble(k, Double.parseDouble(str())); break;
                case 'f': b.putFloat(k, Float.parseFloat(str())); break;
                case 'b': b.putBundle(k, bundle()); break;
                case 'S': b.putStringArray(k, list().toArray(new String[0])); break;
                case 'L': b.putStringArrayList(k, list()); break;
                case 'I':
                case 'N':
                {
                    ArrayList<String> l = list();
                    ArrayList<Integer> ints = new ArrayList<Integer>();
                    int[] arr = new int[l.size()];
                    for (int i = 0; i < arr.length; i++)
                        ints.add(arr[i] = Integer.parseInt(l.get(i)));
                    if (type == 'I')
                        b.putIntArray(k, arr);
                    else
                        b.putIntegerArrayList(k, ints);
                    break;
                }
                default:
                    throw new IllegalArgumentException("bad type " + type + " at " + (p - 1));
            }
        }
    }
}
