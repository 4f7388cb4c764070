package diagnostics

typealias DeepVisionLogger = aldaZa.AppLog
