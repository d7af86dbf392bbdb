package flip.settings;

/** An activity that hosts ColorPickerDialog and takes the colour it picks. */
public interface ColorPickerHost {
}
