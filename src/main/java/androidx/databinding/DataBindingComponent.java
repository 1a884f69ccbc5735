package androidx.databinding;

/**
 * The app declares no instance binding adapters, so the component has nothing to supply. The
 * bindings take it only to pass it on.
 */
public interface DataBindingComponent {
}
