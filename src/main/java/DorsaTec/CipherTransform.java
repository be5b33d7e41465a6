package DorsaTec;

public interface CipherTransform extends CipherInstance {
}
