/*
 * Reports taps on a grid item or on its like control, by position.
 */
package behe.batmandark.charwsw;

public interface ClickListener {

    void onGridClick(int position);

    void onLikeClick(int position);
}
