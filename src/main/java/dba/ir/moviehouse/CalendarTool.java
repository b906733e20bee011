package dba.ir.moviehouse;

/**
 * A date kept beside its raw text on ItemsClass.Score and ItemsClass.Chat (made by
 * MTC.DateConverter). Nothing reads its content; the screens parse the raw text with
 * MTC.ConvertStringToDate.
 */
public class CalendarTool {

    public CalendarTool() {
    }
}
