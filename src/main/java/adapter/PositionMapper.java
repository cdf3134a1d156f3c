package adapter;

/**
 * Maps between positions in the data list and adapter positions of a list that has extra rows
 * (headers, ad slots) among the data rows.
 */
public interface PositionMapper {

    int toAdapterPosition(int dataPosition);

    int toDataPosition(int adapterPosition);
}
