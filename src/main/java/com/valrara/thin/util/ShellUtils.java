/*
 * Runs a command string in a new sh process, or su when isRoot, and collects its exit code and
 * output. The command is written to the shell's stdin followed by exit, stderr is drained on a
 * separate thread while stdout is read on the calling thread, and only then does waitFor take the
 * exit code. The call blocks until the shell exits.
 */
package com.valrara.thin.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 执行 shell 命令（root 时经 su）
 */
public final class ShellUtils {

    /**
     * When starting or talking to the process throws, result stays -1 and errorMsg holds the
     * exception message.
     */
    public static class CommandResult {
        /** 退出码，-1 表示无法执行 */
        public int result = -1;
        public String successMsg;
        public String errorMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommandWithOptions(command, isRoot, true);
    }

    /**
     * @param isNeedResultMsg 是否保留命令的输出
     */
    public static CommandResult execCommandWithOptions(String command, boolean isRoot, boolean isNeedResultMsg) {
        CommandResult commandResult = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // getBytes uses the platform default charset.
            os.write(command.getBytes());
            // The trailing exit makes the shell quit after the command, so both reads below reach
            // end of stream.
            os.writeBytes("\nexit\n");
            os.flush();
            os.close();
            final InputStream errStream = process.getErrorStream();
            FutureTask<String> errTask = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return read(errStream);
                }
            });
            // Reading both pipes at once keeps either from filling up and stalling the process
            // while the other is read.
            new Thread(errTask).start();
            String out = read(process.getInputStream());
            String err = errTask.get();
            commandResult.result = process.waitFor();
            // With isNeedResultMsg false, both messages stay null even though the output was read.
            if (isNeedResultMsg) {
                commandResult.successMsg = out;
                commandResult.errorMsg = err;
            }
        } catch (Exception e) {
            commandResult.errorMsg = e.getMessage();
        } finally {
            if (process != null) {
                // destroy runs on every path, including failures.
                process.destroy();
            }
        }
        return commandResult;
    }

    private static String read(InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a '\n', so output "a" becomes "a\n" and no output gives "".
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    private ShellUtils() {
    }
}
