/*
 * Calls SetTag on the film ry.st in a Film_Detail dialog row, passing the dialog's context, the
 * holder's tag view and 1.
 */
package dba.ir.moviehouse;

class FilmDetailRyJobs {
    final Film_Detail.FilmDialogRy ry;
    final Film_Detail.FilmDialogHolder holder;

    FilmDetailRyJobs(final Film_Detail.FilmDialogRy ry, Film_Detail.FilmDialogHolder holder) {
        this.ry = ry;
        this.holder = holder;
    }

    void setTag() {
        ry.st.SetTag(ry.detail.context, holder.Tag, 1);
    }
}
