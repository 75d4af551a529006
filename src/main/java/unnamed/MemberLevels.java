/*
 * Dialog index i buys LEVELS[i], so level n sits at index n - 1; ICONS follows the same order.
 */
package unnamed;

import com.pelbeno.deutschlandradios.R;

/** The membership levels, from 1, and one icon a level; the names are R.array.array_members. */
public class MemberLevels {
    public static final int[] LEVELS = {1, 2, 3};
    public static final int[] ICONS = {R.drawable.ic_member_1, R.drawable.ic_member_2, R.drawable.ic_member_3};
}
