/*
 * Pages a list of dates, weeks or months through a ViewPager five items at a time, highlighting
 * one selected item and reporting taps to a CalendarListener. parseMonths, parseWeeks or
 * parseDates picks the first selection relative to today. It derives dateOffset so that item lands
 * in the middle slot of its page, counts the pages and scrolls the listener's pager there.
 * instantiateItem maps each page back to data indices through that offset, and onClick moves the
 * selection and rebuilds every page.
 */
package com.renvanix.ui.league.gamelist;

import android.content.Context;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvanix.R;
import com.renvanix.api.legacy.responses.CalendarWeek;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Kept as a double so the modulo checks and the page-count division give fractional results.
     */
    private static final double dates_per_page = 5.0;
    /**
     * Pool of block views detached by destroyItem, reused by this adapter's instantiateItem.
     */
    private final ArrayList<CalendarBlockView> recycledViews = new ArrayList<>(4);

    /**
     * Supplies the ViewPager to scroll and receives each tapped item.
     */
    private CalendarListener listener;
    private Context context;

    /**
     * The number of empty slots placed before the first item, so the selected item sits in the
     * third of five slots. Page p shows indices p*5 - dateOffset through p*5 - dateOffset + 4.
     */
    private int dateOffset;
    private int totalPages;
    private boolean showMonths;
    /**
     * Holds LocalDate or CalendarWeek entries, depending on which parse method ran last.
     */
    private List data;
    private int selectedIdx;

    public CalendarAdapter(CalendarListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public LocalDate parseMonths(List<LocalDate> months) {

        if (months == null || months.isEmpty())
            return null;
        showMonths = true;

        // Compares against the first day of the current month; if the list starts later, its first
        // month is chosen.
        LocalDate today = new LocalDate().withDayOfMonth(1);
        if (today.isBefore(months.get(0)))
            today = months.get(0);
        selectedIdx = 0;

        // Counts the months before the reference month, leaving selectedIdx on the first month on
        // or after it.
        for (LocalDate date : months) {
            if (today.isEqual(date) || today.isBefore(date))
                break;
            selectedIdx++;
        }

        // An item in slot 3 or 4 of a plain five-item split lands on the next page once centered.
        // Example: selectedIdx 3 gives page 1 and dateOffset 4, so page 1 shows indices 1 to 5
        // with 3 in the middle.
        int page = selectedIdx / 5;
        if (selectedIdx % dates_per_page > 2)
            page++;
        int posInPage = selectedIdx % 5;
        if (posInPage == 0)
            dateOffset = 2;
        else if (posInPage == 1)
            dateOffset = 1;
        else if (posInPage == 2)
            dateOffset = 0;
        else if (posInPage == 3)
            dateOffset = 4;
        else if (posInPage == 4)
            dateOffset = 3;

        // Example: 8 months with dateOffset 2 give ceil(10/5) = 2 pages.
        totalPages = (int) Math.ceil((months.size() + dateOffset) / dates_per_page);
        this.data = months;
        notifyDataSetChanged();

        listener.getViewPager().setCurrentItem(page, false);
        // If every month precedes the reference month, the loop leaves selectedIdx at
        // months.size(), which is pulled back to the last entry for the return.
        if (selectedIdx >= months.size())
            selectedIdx = months.size() - 1;
        return months.get(selectedIdx);
    }

    public CalendarWeek parseWeeks(List<CalendarWeek> weeks) {

        if (weeks == null || weeks.isEmpty())
            return null;

        LocalDate checkDate = new LocalDate();
        int idx = 0;
        // Skips weeks that ended before today, so the first week still running or upcoming is
        // selected; if all have ended, the last one is used.
        for (CalendarWeek week : weeks) {
            if (checkDate.isAfter(week.getEndDate()))
                idx++;
            else break;
        }
        if (idx >= weeks.size())
            idx = weeks.size() - 1;

        selectedIdx = idx;
        int page = idx / 5;
        if (idx % dates_per_page > 2)
            page++;
        int posInPage = idx % 5;
        if (posInPage == 0)
            dateOffset = 2;
        else if (posInPage == 1)
            dateOffset = 1;
        else if (posInPage == 2)
            dateOffset = 0;
        else if (posInPage == 3)
            dateOffset = 4;
        else if (posInPage == 4)
            dateOffset = 3;

        totalPages = (int) Math.ceil((weeks.size() + dateOffset) / dates_per_page);
        this.data = weeks;
        notifyDataSetChanged();

        listener.getViewPager().setCurrentItem(page, false);
        return weeks.get(selectedIdx);
    }

    /**
     * Selects today if it is listed, the first or last date if today falls outside the range, and
     * otherwise the next listed date after today.
     */
    public LocalDate parseDates(List<LocalDate> dates) {
        if (dates.isEmpty())
            return null;

        LocalDate checkDate = new LocalDate();
        int idx;
        if (dates.contains(checkDate))
            idx = dates.indexOf(checkDate);

        else {
            LocalDate startDate = dates.get(0);
            LocalDate endDate = dates.get(dates.size() - 1);
            if (checkDate.isBefore(startDate))
                idx = 0;
            else if (checkDate.isAfter(endDate))
                idx = dates.size() - 1;
            else {
                // select the next available date after today
                idx = 0;
                // Steps forward one day at a time. Example: with dates the 1st and 5th and today
                // the 3rd, it checks the 4th, then the 5th, giving index 1.
                while (checkDate.isBefore(endDate)) {
                    checkDate = checkDate.plusDays(1);
                    if (dates.contains(checkDate)) {
                        idx = dates.indexOf(checkDate);
                        break;
                    }
                }
            }
        }

        selectedIdx = idx;
        int page = idx / 5;
        if (idx % dates_per_page > 2)
            page++;
        int posInPage = idx % 5;
        if (posInPage == 0)
            dateOffset = 2;
        else if (posInPage == 1)
            dateOffset = 1;
        else if (posInPage == 2)
            dateOffset = 0;
        else if (posInPage == 3)
            dateOffset = 4;
        else if (posInPage == 4)
            dateOffset = 3;

        totalPages = (int) Math.ceil((dates.size() + dateOffset) / dates_per_page);
        this.data = dates;
        notifyDataSetChanged();

        listener.getViewPager().setCurrentItem(page, false);
        return dates.get(selectedIdx);
    }

    public void clear() {
        data = null;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are tagged with their position in instantiateItem, and a view matches the object
        // that carries the same tag.
        return view.getTag() == ((View) object).getTag();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : totalPages;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every page on notifyDataSetChanged, which is how new data and
        // highlights reach pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CalendarBlockView view = (CalendarBlockView) object;
        // detach leaf view
        container.removeView(view);
        // keep for reuse
        recycledViews.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Reuses a detached block if there is one, or else inflates a new one whose five children
        // become the slots.
        CalendarBlockView view = recycledViews.isEmpty() ? null : recycledViews.remove(0);
        if (view == null)
            view = (CalendarBlockView) LayoutInflater.from(context).inflate(R.layout.view_calendarblock, null);

        int idx = position * 5 - dateOffset;
        for (int i = 0; i < dates_per_page; i++, idx++) {
            TextView dateText = (TextView) view.getChildAt(i);
            int dataSize = data == null ? 0 : data.size();
            // Slots before the first item or after the last, created by dateOffset, are blanked
            // and made unclickable.
            if (idx < 0 || idx >= dataSize) {
                dateText.setText(" ");
                dateText.setSelected(false);
                dateText.setOnClickListener(null);
                continue;
            }

            Object obj = data.get(idx);
            String s;
            if (obj instanceof CalendarWeek)
                s = ((CalendarWeek) obj).getWeekDisplayName().toUpperCase().replace(" ", "\n");
            else if (showMonths)
                s = ((LocalDate) obj).toString("MMM\nyyyy");
            else {
                LocalDate date = (LocalDate) obj;
                if (date.equals(new LocalDate()))
                    s = Util.string(R.string.today_lbl) + "\n" + DateExtensionKt.getFormatMonthDay(date);
                else
                    s = DateExtensionKt.formatMonthDayDoW(date, true);
            }

            dateText.setText(s, TextView.BufferType.SPANNABLE);
            // Shrinks everything from the first newline on to 0.75 size, so the second line
            // appears smaller.
            if (s.indexOf("\n") != -1)
                ((Spannable) dateText.getText()).setSpan(new RelativeSizeSpan(.75f), s.indexOf("\n"), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateText.setSelected(selectedIdx == idx);
            dateText.setOnClickListener(this);
            // The tag carries the data item so onClick can pass it on and find its index.
            dateText.setTag(obj);
        }

        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Returns early for a view with no data item attached.
        if (v.getTag() == null)
            return;
        listener.setDateFromCalendar(v.getTag());
        // Finds the index by equality in data, then rebuilds every page to move the highlight.
        selectedIdx = data == null ? 0 : data.indexOf(v.getTag());
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host that owns the ViewPager.
     */
    public interface CalendarListener {
        void setDateFromCalendar(Object object);

        ViewPager getViewPager();
    }
}
